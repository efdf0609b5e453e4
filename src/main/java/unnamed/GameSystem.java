/*
 * Runs the game on a Canvas as a screen state machine. iniGameState starts a worker thread whose
 * run loop does four things each frame: it snapshots the key bits latched by keyPressed and
 * keyReleased, gives input first to an open message box, choice list or animation, otherwise calls
 * the frame method for the current GameState, then repaints. paint switches on the same GameState
 * and draws the overlays last. The run loop and paint share static state: the moveables list,
 * hero, map and the key masks. Inventory, equipment, shop and skill screens reuse goodsList,
 * goodDes and the box geometry, which their start methods fill before switching state. Subclasses
 * supply drawAll, gameRun, initMusic and getExp for everything else.
 */
package unnamed;

import com.evvonix.action.ActionGroup;
import com.evvonix.rpg.Goods;
import com.evvonix.rpg.Hero;
import com.evvonix.rpg.Magic;
import com.evvonix.rpg.Map;
import com.evvonix.rpg.Monster;
import com.evvonix.rpg.Npc;
import com.evvonix.rpg.Plant;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/*
 * 继承Canvas,控制游戏流程，初始化游戏，读取资源
 */
public abstract class GameSystem extends Canvas implements Runnable {

    /**
     * When true, paint writes errorInfo at the top-left corner after drawing each frame.
     */
    public static boolean isDebug;
    /**
     * Set by iniGameState. load and the GS_PLAY info-scroll branch of run write through this
     * reference.
     */
    public static GameSystem instance;
    /**
     * Stored by iniGameState; run calls notifyDestroyed on it once isExitGame ends the loop.
     */
    public static MIDlet midlet;

//*******************系统时间模块：****************************

    public static long systemTime;

    //**************************************************
    public static Vector moveables = new Vector();
//*******************主程序运行控制模块：****************************
    public boolean isExitGame; //系统退出控制开关 true为退出
    /**
     * Cleared when paint starts and set when it finishes. run skips its frame work while it is
     * false, so input and state changes do not land in the middle of a frame being drawn.
     */
    private boolean isPaintOver; //系统绘图结束开关，绘图后再响应用户有关的键盘事件
    /**
     * The constructor fixes the size at 240x320 instead of reading it from the Canvas. Every
     * position below is computed from these two fields.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Wrap width for help, info and title text. iniGameState sets it to screenWidth - 30, which is
     * 210 px for a 240 px screen.
     */
    public int rowStringWidth;
    /**
     * Small system font used for all text measuring and drawing; paint sets it on the Graphics at
     * the start of each frame.
     */
    public static final Font sysFont = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Help lines per page. showHelp computes pageTotal = (lines - 1) / 10, so 25 lines give
     * pageTotal 2, shown as pages 1/3 to 3/3.
     */
    public static final int linePrePage = 10;
    /**
     * Line pitch for all text: the font height plus 2 px of spacing.
     */
    public static final int wordHeight =sysFont.getHeight() + 2;
    /**
     * Frames per second. frameTime, derived from it, is what the loop actually paces on.
     */
    public static final int FPS = 20;
    /**
     * 1000 / 20 = 50 ms per frame. run sleeps for whatever part of this the frame's work did not
     * use.
     */
    public static final int frameTime = 1000 / FPS;
//***********************按键模块***********************************

    private static int Key_State = 0;     //按键状态，表示当前键是否按下
    /**
     * The raw key states are written on the event thread by keyPressed and keyReleased. getKey
     * copies them into the Cur_* fields once per frame, and testKeyDown/Up/Keep read only the
     * copies, so one frame sees a stable set of keys.
     */
    private static int Key_DownState = 0; //键按下动作状态
    private static int Key_UpState = 0; //键释放动作状态
    /**
     * Per-frame snapshots filled by getKey. clearKey zeroes them too, so a state change drops any
     * press still pending for the current frame.
     */
    private static int Cur_KeyState = 0;
    private static int Cur_KeyDownState = 0;
    private static int Cur_KeyUpState = 0;

    /**
     * Each key is one bit, so several held keys can be combined with OR and tested with AND.
     * Digits 0-9 occupy bits 1-10 in order, which lets keyExchange compute them instead of listing
     * them.
     */
    public final static int KEYS_ANY = 1;
    public final static int KEYS_0 = 1 << 1;
    public final static int KEYS_1 = 1 << 2;
    public final static int KEYS_2 = 1 << 3;
    public final static int KEYS_3 = 1 << 4;
    public final static int KEYS_4 = 1 << 5;
    public final static int KEYS_5 = 1 << 6;
    public final static int KEYS_6 = 1 << 7;
    public final static int KEYS_7 = 1 << 8;
    public final static int KEYS_8 = 1 << 9;
    public final static int KEYS_9 = 1 << 10;
    public final static int KEYS_UP = 1 << 11;
    public final static int KEYS_DOWN = 1 << 12;
    public final static int KEYS_LEFT = 1 << 13;
    public final static int KEYS_RIGHT = 1 << 14;
    public final static int KEYS_FIRE = 1 << 15;
    public final static int KEYS_STAR = 1 << 16;
    public final static int KEYS_CROSS = 1 << 17;
    public final static int KEYS_SOFT_LEFT = 1 << 18;    //左功能键
    public final static int KEYS_SOFT_RIGHT = 1 << 19;   //右功能键
    /**
     * Handset family. It selects the raw codes for soft keys and directions in keyExchange, and
     * which side each soft button label goes in drawButton.
     */
    public final static int Nokia = 0,  Moto = 1,  SonyE = 2;
    /**
     * Static default. iniGameState overwrites it with the value passed in.
     */
    public static int handSetType = SonyE;
//*******************************************************************

    public boolean backSound,  effectSound;
//***************************图元数据********************************
    public static int titleY = 20;
    /**
     * Logo animation loaded by InitLogoClass. exitLogo removes its entry from
     * ActionGroup.imageTable so the image can be collected.
     */
    public ActionGroup logoAni;
    /**
     * Created by load when null and added back to moveables on every load after the list is
     * cleared.
     */
    public static Player hero;
    /**
     * Created once by load when null, then reused; each load calls loadMap on the same object.
     */
    public static Map map;
    /**
     * PathFinder thread started at the end of iniGameState, right after the main loop thread.
     */
    public static PathFinder aniThread;
//***************************脚本执行器******************************
    public ScriptRunner script;
//****************************游戏逻辑控制状态机**********************
    public static final int GS_LOGO = 0; //片头动画
    public static final int GS_FACE = 1; //封面状态
    public static final int GS_MENU = 2; //主菜单
    public static final int GS_PLAY = 3; //跑地图，默认
    public static final int GS_PAUSE = 4; //暂停
    public static final int GS_SET = 5; //设置
    public static final int GS_HELP = 6; //帮助
    public static final int GS_ABOUT = 7; //说明
    public static final int GS_LOAD = 8;     //加载各种数据 (newGame也在这)
    public static final int GS_HEROSTATE = 9; //查看状态画面
    public static final int GS_SHOWINFO = 10; //展示剧情等画面
    public static final int GS_SHOWTITLE = 11; //展示片名片尾画面
    public static final int GS_H_PACKAGE = 12; //包裹
    public static final int GS_H_EQU = 13;
    public static final int GS_BUY = 14; //购买
    public static final int GS_SELL = 15; //出售
    public static final int GS_H_MAGIC = 16; //使用技能
    public static final int GS_FIGHT = 17; //战斗状态
    public static final int GS_IMAGE = 18; //显示一幅图的画面
    /**
     * Current screen. Some code assigns it directly; changerGameState also clears all key state,
     * so the press that opened a screen is not seen again by that screen.
     */
    public int GameState;
//******************************加载器控制*****************************
    public int loadCount;
    /**
     * Polled by frameLoad in GS_LOAD. Once it is true, frameLoad resets it, enters play and starts
     * the map init script.
     */
    public boolean isLoadOK;

//*******************************调试用********************************
    public String errorInfo;
//*******************************菜单画面*******************************
    public boolean fromGame;
    public int menuSelect;   //菜单选项
    /**
     * GameState saved by showMenu. The continue entry uses it to go straight back to a fight
     * without the window animation.
     */
    public int menuState;   //菜单所处状态,用来返回前一个状态
    public String[] menuString;
    /**
     * Baseline of the first menu line, chosen so the six lines are centred vertically. The pause
     * screen reuses it for its own six entries.
     */
    private int menuPainty;
//******************************对话框**********************************
    public boolean isPaintEnd;
    /**
     * Index of the first of the two dialog lines on screen; frameDialog advances it two lines at a
     * time.
     */
    public int dialogIndex;
    public String[] dialogContext;
    public boolean isShowDialog;
    /**
     * Speaker portrait chosen by startDialog from the text before the first colon.
     */
    public Image headImage;
    public int dialogX,  dialogY;
    /**
     * Passed as needE to startDialog. After the last page, true hides the dialog; false keeps
     * isShowDialog set with no text, so only the box is drawn until endDialog.
     */
    public boolean diaEnd;
//---------------------------newGame参数----------------------------------------
    private boolean isNewGame;
    /**
     * Set when the menu starts a GameLoader and cleared at the end of load. The menu entries check
     * it so a second loader is not started while one runs.
     */
    private boolean newGameing;
//***************************设置画面*********************************************
    private boolean soundTemp,  effecttemp;
    /**
     * Shared loop index. paint uses it to walk moveables for drawing and run uses it to walk them
     * for updates.
     */
    public static int paintindex = 0; //刷新和绘图索引
    /**
     * The darkness mask image holds two 135 px frames side by side. This flag picks which frame is
     * drawn, and count flips it every third frame.
     */
    public boolean changerImage;
    /**
     * Loaded on the first frame drawn with the mask enabled. That frame draws no mask; masking
     * starts on the next frame.
     */
    public Image clImage;
    public int count;
//**********************************战斗*****************************************
    public Fight fight;
//***********************************打开包裹用的变量*****************************
    public Image rectImage, selectRectImage; //背景和选择框
    public Image peopleImage;
    public int peoplex, peopley;
    /**
     * The item grid is 121 px wide with 5 columns every 22 px and boxLine visible rows. boxx and
     * boxy are its top-left corner and boxH its height.
     */
    public int boxx, boxy, boxLine, boxH; //包裹格子所占矩形和行数
    /**
     * First grid row on screen. The frame methods recompute it from the selected index after every
     * key.
     */
    public int opBoxCurrenLine; //包裹操作所在行
    /**
     * Number of cells in the grid: hero.getBoxNum() for item screens, 15 for the skill screen.
     */
    public int maxOperateIndex; //最大可选择物品数
    /**
     * Next free cell; addGoods writes there and advances it.
     */
    public int addGoodIndex; //添加物品索引
    /**
     * Selected grid cell, counted left to right and top to bottom in rows of 5.
     */
    public int opBoxIndex; //包裹操作所在索引
    /**
     * State framePackage returns to when the right soft key closes the screen. startPackage also
     * uses it to tell a fight inventory from a normal one.
     */
    public int packageState; //关闭包裹后返回的状态
    /**
     * Top-left corner of the detail panel that shows the selected item's icon, name and
     * description.
     */
    public int rectPosy, rectPosx; //移动的矩形
    /**
     * In the item screens each cell packs (id << 16) | count. For example, id 7 with 3 units is
     * 0x70003, and a cell with count 0 is shown empty. In the skill screen the same array holds a
     * magic index or -1 instead.
     */
    public int[] goodsList; //包裹物品列表，高16位存编号，低16位存数量,如果数量为0或者列表为null表示空，-1也表示空
    /**
     * Description lines per cell. paintPackage rebuilds the entry for the selected cell each time
     * it draws.
     */
    public String[][] goodDes; //包裹物品描述列表
    /**
     * Attribute indices passed to Goods.getDes. Every start method sets the same ten values.
     */
    public int[] attList; //选择的属性
    //------------------装备人物变量-----------------------------------------
    public int[] bodyList = {0, 6, 2, 3, 5}; //身上装备位置
    /**
     * x,y offsets stored in pairs: slot i uses bodyx[2i] and bodyx[2i+1]. Slot 1 therefore sits 40
     * px right of and 8 px below peoplex/peopley, and its icon is centred 9 px further in.
     */
    public int[] bodyx = {21, 4, 40, 8, 20, 23, 9, 43, 39, 80}; //各装备位置相对人物图的x,y偏移
    /**
     * Whether the cursor is on the worn-equipment slots (true) or the grid (false). The 0 key
     * toggles it, and only on the equip screen.
     */
    public boolean isOpBody; //当前选择身上装备还是包裹装备
    /**
     * Selected worn-equipment slot, an index into bodyList, wrapping from 0 to bodyList.length -
     * 1.
     */
    public int opBodyIndex; //当前身上装备装备的编号
    public String[][] bodyDes; //身上装备描述
    /**
     * Empty grid cell found by getGoodPos before the unequip prompt. Confirming the prompt writes
     * the removed item into this cell.
     */
    private int goodPos;

//********************************信息框*******************************************
    public static final int OK = 1, OKNO = 2;    //信息框按钮
    private String message;
    private int messagew, messageh;
    /**
     * While true, run sends input only to frameMessageBox, and paint draws the box above the
     * screen beneath it.
     */
    private boolean isShowMessageBox;
    private int buttonNum;
    /**
     * Which answer is highlighted in a two-button box. messageBox resets it to yes each time.
     */
    private boolean isSelectYes;
//****************************选择信息框对话*************************************
    public int selectIndex; //当前号也是脚本设置返回号
    private String[] selectInfo;
    private int selectInfoheight;
    private int selectInfoStarty;
    /**
     * While true, run sends input only to frameSelect, unless a message box is also open.
     */
    private boolean isShowSelect;
//******************************战败是否退出********************************
    public boolean isEscape;
//**********************************一次性信息显示画面***********************************
    public String showMessage;
    /**
     * State to return to, shared by the help, info, title, image and skill screens. Whichever
     * start method ran last owns it.
     */
    public int returnState; //返回状态
    public String helpTile;
//******************************暂停画面************************************
    public int pauseSelect;
    /**
     * The six pause entries. framePause handles them by position 0-5, so reordering them means
     * changing its switch as well.
     */
    private String[] pauseMenuString = {"状态", "装备", "技能", "背包", "任务", "存档"
    };
    /**
     * Experience needed for the next level, computed by getExp(level + 1) when the status screen
     * opens and shown after the current EXP.
     */
    public int needExp;
    /**
     * Set by save so paint draws the save overlay on the pause screen.
     */
    private boolean saving; //判断用来决定是否绘图
    /**
     * Set once a save succeeds. framePause then counts saveCount past 20, about one second at 50
     * ms per frame, before hiding the overlay.
     */
    public boolean iSaveOk; //当保存完成后，置为true,数秒后判断回退
    public int saveCount;
//***************************游戏控制参数*******************************************
    public boolean isPause;
//********************************窗口模式**********************************************
    private boolean isWindowFinished; //窗口关闭或打开达到设定值
    /**
     * Direction of the bar animation: true shrinks the bars to open the view, false grows them to
     * close it.
     */
    private boolean isOpen;
    /**
     * Height of each black bar, running from 0 to screenHeight / 2 (160 px) in 13 px steps.
     */
    private int windowHeight;
    /**
     * What frameWindow does once a close finishes: 1 opens pause, 2 opens the main menu, 3 loads
     * the map in loadValue.
     */
    public int windowAction;
    /**
     * True when load is run for a map change, so load skips both the new-game reset and the save
     * restore.
     */
    public boolean isLoadmap;
    /**
     * -1 while the map name is hidden; otherwise the time it was first shown. run clears it after
     * 5000 ms.
     */
    public long showMapNameTime;
//*********************************帮助*******************************************************
    public String[] helpContext;
    /**
     * Current help page from 0 to pageTotal; pageTotal is the last page index, not the number of
     * pages.
     */
    public int helpPageIndex; //当前页
    public int pageTotal; //一共多少页
//********************************排序，渲染**********************************************
    public Moveable[] moveSort;
    /**
     * hero.heroCurrValue indices listed on the status screen in order. The ninth entry goes to the
     * second column.
     */
    public byte[] heroShowAtt = {0, 1, 2, 4, 6, 9, 10, 15, 17}; //hero显示用属性索引
//*****************************显示信息用**********************************************
    public boolean skip;
    /**
     * Current y of the first info line; frameShowInfo moves it up 1 px per frame.
     */
    public int showInfoStarty;
    /**
     * Value of showInfoStarty at which the last line has scrolled to 20 px from the top and the
     * screen ends.
     */
    public int showInfoEndy;
//**********************************显示图片用***************************************************
    public Image infoWordImage;
    public Image InfoBackImage;
    /**
     * Scroll position of the image info screen. frameImageInfo moves it up until the whole
     * infoWordImage height has passed.
     */
    public int infoImagePos;
//***************************标题用***********************************************************
    public long titleSystem; //当前时间，用来控制显示时间
//****************************新进加载赋值*****************************************************************
    //场景号，视图x，视图y,x位置,y位置,方向
    public int[] loadValue = {3, 192, 128, 17, 10, 2};
    /**
     * Copy of the starting loadValue taken in iniGameState. A new game copies it back, because
     * changeMap replaces loadValue.
     */
    public int[] backLoadValue;
    /**
     * 9x9 corner piece loaded once in iniGameState. drawRect draws it at all four corners with a
     * different transform argument for each.
     */
    private Image angleImage;
    //*********************播放动画***********************************************************************
    public ActionGroup playAni;
    /**
     * drawPlayAni clears the screen to black before the animation only when this is 0.
     */
    public int isShowBack;
    /**
     * Action index inside playAni that is played and drawn.
     */
    public int playAniIndex;
    public int playCount; //-1表示按任意键跳
    /**
     * While true, run sends input only to framePlayAni, and paint draws the animation above
     * everything else.
     */
    public boolean isShowPlayAni;
//***************************战斗结束时间*********************************************
    public long fightEndTime;
    //******************剧情设定值*********************************************************************
    public int initMoney,  initExp;
//*****************************系统信息*****************************************************************
    static String[] info;
    /**
     * The skip hint is measured once into anykey_len so paint can centre it without measuring
     * every frame.
     */
    static String anykey = "任意键跳过";
    static int anykey_len = sysFont.stringWidth(anykey);
    static boolean showinfo = false;
    /**
     * Overlay box as x, y, width, height. The constructor fills it as (56, 10, 128, 300) for a
     * 240x320 screen.
     */
    static int[] inforect; //画框区域
    /**
     * Scroll offset in pixels, raised by one each frame. paint draws the text that much higher
     * than the bottom of the box.
     */
    static int infoheight = 0; //画的信息的高度
    /**
     * True from startSend until sendResult. frameMessageBox ignores every key meanwhile, so the
     * sending box stays up.
     */
    public boolean sending=false;
    /**
     * Set when a skill is refused for lack of its first resource. Closing that message then sets
     * fight.isNotMagic.
     */
    public boolean showmagic=false;
    /**
     * Set by startSend. It stops closing the sending box from being taken as the fight turn
     * message.
     */
    public boolean showHP=false;
    public void sendResult(boolean b,int quiet)
    {
        // All three flags are cleared and the sending box closed before any result is shown, so
        // the result box gets normal key handling.
        sending=false;
        showmagic=false;
        showHP=false;
        endMessage();
        // With quiet equal to 1, the box is closed and no result message follows.
        if(quiet==1)return;
        if(b)
            messageBox("发送成功",1);
        else
            messageBox("发送失败",1);
    }
    public void startSend()
    {
        // showHP and sending must be set before the box opens, so the first frame that sees the
        // box already ignores keys.
        showHP=true;
        sending=true;
        messageBox("短信发送中",1);
    }
    public GameSystem() {
        // Wraps the overlay text into lines at most 118 px wide, fitting the 128 px box with its 5
        // px left margin.
        info=Tool.cutString(sysFont, "随时按右软键调出此菜单，即可随时获得各种主要物品。在这里你可以迅速恢复体力，可以迅速加血以继续战斗，甚至可以获得提升装备属性的材料，快看看吧！", 118);
//----------------------系统-----------------------------------

        isExitGame = false;
        // Starts true so the loop's first frame can run before anything has been painted.
        isPaintOver = true;
        screenWidth = 240;
        screenHeight = 320;
        inforect=new int[4];
        // Centres the 128 px box: (240 - 128) >> 1 = 56.
        inforect[0] = (screenWidth - 128) >> 1;
        inforect[1] = 10;
        inforect[2] = 128;
        // The box height leaves 10 px at top and bottom: 320 - 20 = 300.
        inforect[3] = screenHeight - 20;
//----------------------------设定值------------------------------
        backSound = true;
        effectSound = true;
//----------------------------状态Logo-----------------------------        
        GameState = GS_LOGO;
//-------------------------加载器--------------------------------
        loadCount = 0;
        isLoadOK = false;
//---------------------------菜单------------------------------
        menuState = 0;
        isPaintEnd = false;
//---------------------------画面--------------------------------
        dialogIndex = 0;
        // Left edge of the dialog; dialogY is set by each startDialog call.
        dialogX = 33;
        diaEnd = false;
        newGameing = false;
//----------------------------包裹----------------------
        boxLine = 3;
        opBoxCurrenLine = 0;
        rectPosy = 20;
        isOpBody = false;
//----------------------------信息框--------------------------
        isShowMessageBox = false;
//----------------------------选择--------------------------------
        selectIndex = 0;
//----------------------------战败-------------------
        isEscape = false;
//---------------------------一次性信息显示画面-------------------
        showMessage = null;
//----------------------------暂停画面-----------------------------
        iSaveOk = false;
//---------------------------游戏控制--------------------------
        isPause = false;
//-------------------------窗口效果-------------------
        isWindowFinished = false;
        isLoadmap = false;
        showMapNameTime = -1;
//----------------------------帮助-------------------------
        helpPageIndex = 0;
//--------------------------显示画面-----------------------
        isShowBack = 1;
        isShowPlayAni = false;
//--------------------------战斗结束-------------------
        fightEndTime = 0;
    }
    public final void iniGameState(int gameState, MIDlet imidlet, int handSetType) {
//-----------------------数据备份--------------------------------------------------
        backLoadValue = new int[loadValue.length];
        System.arraycopy(loadValue, 0, backLoadValue, 0, loadValue.length);
//-----------------------取系统值------------------------------------------------
        midlet = imidlet; //给出MIDlet对象
        // This writes the static handSetType, so the value applies to the static keyExchange as
        // well.
        this.handSetType = handSetType;
        // Leaves 15 px on each side, so wrapped text drawn at x = 15 ends 15 px from the right
        // edge.
        rowStringWidth = screenWidth - 30; //左右15个空余
//-----------------------初始，系统声音量等--------------------------------------
        restoreSound();
//-----------------------初始其他图------------------------------------------------
        angleImage = Tool.getImage("/other/angle");
//-----------------------此游戏状态--------------------------------------------------
        this.GameState = gameState;
//---------------------初始对象------------------------------------------------------
        this.instance = this;
        // The goods, monster, NPC, task and magic tables are loaded before the ScriptRunner is
        // created and before the loop thread starts, so the first frame finds them ready.
        Goods.initGoods();
        Monster.initMonster();
        Npc.initNPC();
        TaskManager.loadTasks();
        Magic.init();
        // A single runner serves the whole game. Screens resume it by clearing script.waiting when
        // they close.
        script = new ScriptRunner(this);
//----------------------进入状态---------------------------------------------------------
        if (gameState == GS_FACE) {
            this.initFace();
        } else if (gameState == 200) {

        } else {
            InitLogoClass();
        }
//-------------------开线程----------------------------------------------------------------
        (new Thread(this)).start();
        (aniThread = new PathFinder()).start();
    }
    public void InitLogoClass() {
        // Loads the logo actions from "/logo.bin". run plays action 0 once and leaves the logo
        // when it ends.
        logoAni = new ActionGroup("/logo.bin");
        GameState = GS_LOGO;
    }
    public void initFace() {
        this.GameState = GS_FACE;
    }
    private void exitLogo() {
        // Moves to the cover screen first, then evicts the logo image from the shared cache and
        // requests collection.
        initFace();
        ActionGroup.imageTable.remove(logoAni.fileName);
        System.gc();
    }
    public final void drawButton(Graphics g, Object left, Object right) {
        // Resets the clip, because callers may leave a smaller clip in place, as drawSelect and
        // paintShowInfo do.
        g.setClip(0, 0, screenWidth, screenHeight);
        // On Moto handsets the two labels swap sides: left is drawn at the right edge and right at
        // the left edge. The else branch uses the usual placement.
        if (handSetType == Moto) {
            if (left != null) {
                if (left instanceof String) {
                    String button = left.toString();
                    int width = sysFont.stringWidth(button);
                    // Right alignment: x = screenWidth - 9 - width, so a 30 px label starts at 201
                    // and ends 9 px from the edge.
                    g.drawString(button, screenWidth - 9 - width, screenHeight - wordHeight, 0);
                } else if (left instanceof Image) {
                    Image image = (Image) left;
                    g.drawImage(image, screenWidth - 9 - image.getWidth(), screenHeight - image.getHeight(), 0);
                }
            }
            if (right != null) {
                if (right instanceof String) {
                    String button = right.toString();
                    g.drawString(button, 9, screenHeight - wordHeight, 0);
                } else if (right instanceof Image) {
                    Image image = (Image) right;
                    g.drawImage(image, 9, screenHeight - image.getHeight(), 0);
                }
            }
        } else {
            if (right != null) {
                if (right instanceof String) {
                    String button = right.toString();
                    int width = sysFont.stringWidth(button);
                    g.drawString(button, screenWidth - 9 - width, screenHeight - wordHeight, 0);
                } else if (right instanceof Image) {
                    Image image = (Image) right;
                    g.drawImage(image, screenWidth - 9 - image.getWidth(), screenHeight - image.getHeight(), 0);
                }
            }
            if (left != null) {
                if (left instanceof String) {
                    String button = left.toString();
                    g.drawString(button, 9, screenHeight - wordHeight, 0);
                } else if (left instanceof Image) {
                    Image image = (Image) left;
                    g.drawImage(image, 9, screenHeight - image.getHeight(), 0);
                }
            }
        }
    }
//*********************************************加载画面******************************************************************    
    /*
     * 加载中画面
     */
    public void paintLoad(Graphics g) {
        // Everything on the loading screen is drawn only while isLoadOK is false, so the bar
        // disappears as soon as loading reports done.
        g.setGrayScale(255);
        if (!isLoadOK) {
            g.drawRect((screenWidth - 102) >> 1, (screenHeight - 10) >> 1, 101, 4);
            g.setColor(0, 0, 255);
            // Bar fill: loadCount 10 gives 100 px, the full inside of the 101 px frame.
            g.fillRect(((screenWidth - 102) >> 1) + 1, ((screenHeight - 10) >> 1) + 1, loadCount * 10, 2);
            g.setColor(0xffffff);
        }
    }
    /*
     * 加载完成后进入游戏
     */
    private final void frameLoad() {
        // Runs only after loading reports done. The flag and counter are reset so the next load
        // starts from an empty bar.
        if (isLoadOK) {
            isLoadOK = false;
            changerGameState(GS_PLAY);
            loadCount = 0;
            // openWindow sets GS_PLAY again and starts the bars opening over the new map.
            openWindow();//调用一次，用窗口效果开始
            // Loads the map init script after the state change, so it starts stepping on a play
            // frame.
            script.load("/script/mapinit.scr");
        }
    }
    /*
     * 跟系统有关的键盘接口
     */
    public final void keyPressed(int key) {
        // Bits are only ever added here; getKey clears the down bits once per frame, and
        // keyReleased clears the held bit.
        int KeysTemp = keyExchange(key);
        Key_DownState |= KeysTemp;
        Key_State |= KeysTemp;      //键按下
        if (key == 2) {
            System.gc();
        }
    }
    /*
     * 放开键
     */
    public final void keyReleased(int key) {
        int KeysTemp = keyExchange(key);
        // The released bit is recorded for one frame while the held bit is removed, so testKeyUp
        // and testKeyKeep agree within a frame.
        Key_UpState |= KeysTemp;
        Key_State &= ~KeysTemp;     //键弹起
    }
    /*
     * 测试此键是否按下
     */
    public static final boolean testKeyDown(int key) {
        // True only during the single frame after getKey picked up the press.
        return (Cur_KeyDownState & key) != 0;
    }
    /*
     * 测试此键是否放开
     */
    public static final boolean testKeyUp(int key) {
        return (Cur_KeyUpState & key) != 0;
    }
    /*
     * 测试此键是否按住
     */
    public static final boolean testKeyKeep(int key) {
        // Tests the held-key snapshot, which stays set from the press until the release reaches
        // getKey.
        return (Cur_KeyState & key) != 0;
    }
    /**
     * 判断任意键是否有效
     */
    public static final boolean isPressAnyKey() {
        // Reads the raw Key_State, not the frame snapshot, so it sees any key held right now, even
        // one pressed after this frame's getKey.
        return Key_State != 0;
    }
    /*
     * 获得按键
     */
    private static final void getKey() {
        // Copies the raw states into the snapshot. The down and up bits are then cleared so a
        // short tap counts once, while held bits remain until release.
        Cur_KeyDownState = Key_DownState;
        Cur_KeyUpState = Key_UpState;
        Cur_KeyState = Key_State;
        Key_DownState = 0;  //用过后,按下清0,这样游戏循环没调用刷新过来,
        Key_UpState = 0;    //就不会再使用按下状态,起到抗快键作用
    }
    /**
     * ****************改变状态，清除键盘状态************************
     */
    public final void changerGameState(int state) {
        // Clearing the keys here stops the press that changed screens from acting again on the new
        // screen.
        GameState = state;
        clearKey();
    }
    /**
     * 清除键盘状态
     */
    public static final void clearKey() {
        // Clears both the raw and snapshot states, so nothing pressed before the call is seen
        // afterwards.
        Key_State = 0;
        Key_DownState = 0;
        Key_UpState = 0;
        Cur_KeyState = 0;
        Cur_KeyDownState = 0;
        Cur_KeyUpState = 0;
    }
    /*
     * 把键值转换成按键标志位
     */
    private static final int keyExchange(int key) {
        int KeyTemp = 0;
        // Key codes are folded to positive, so a negative game-action code and the same positive
        // number map to the same bit.
        int temp = key >= 0 ? key : -key;
        // The fixed codes 35, 42 and 53 are the standard '#', '*' and '5' key codes. They are
        // checked before the digit range, so pressing 5 gives KEYS_FIRE, not KEYS_5.
        if (temp == 35) {
            return KEYS_CROSS;
        } else if (temp == 42) {
            return KEYS_STAR;
        } else if (temp == 53) {
            return KEYS_FIRE;
        } else if (temp >= Canvas.KEY_NUM0 && temp <= Canvas.KEY_NUM9) {
            // Digit bits are computed: KEY_NUM0 is 48, so 48 - 47 = 1 gives 1 << 1, KEYS_0, and
            // KEY_NUM9 (57) gives 1 << 10, KEYS_9.
            return 1 << (temp - 47);
        }
        // Soft keys and directions differ by handset family. Nokia and SonyE share one table, Moto
        // has its own, and any unmatched code returns 0, which sets no bits.
        switch (handSetType) {
            case Nokia:
            case SonyE:
                if (temp == 5) {
                    KeyTemp = KEYS_FIRE;
                } else if (temp == 6) {
                    KeyTemp = KEYS_SOFT_LEFT;
                } else if (temp == 7) {
                    KeyTemp = KEYS_SOFT_RIGHT;
                } else if (temp == 1) {
                    KeyTemp = KEYS_UP;
                } else if (temp == 2) {
                    KeyTemp = KEYS_DOWN;
                } else if (temp == 3) {
                    KeyTemp = KEYS_LEFT;
                } else if (temp == 4) {
                    KeyTemp = KEYS_RIGHT;
                }
                break;
            case Moto:
                if (temp == 20) {
                    KeyTemp = KEYS_FIRE;
                } else if (temp == 22) {
                    KeyTemp = KEYS_SOFT_LEFT;
                } else if (temp == 21) {
                    KeyTemp = KEYS_SOFT_RIGHT;
                } else if (temp == 1) {
                    KeyTemp = KEYS_UP;
                } else if (temp == 6) {
                    KeyTemp = KEYS_DOWN;
                } else if (temp == 2) {
                    KeyTemp = KEYS_LEFT;
                } else if (temp == 5) {
                    KeyTemp = KEYS_RIGHT;
                }
                break;
            default:
                break;
        }
        return KeyTemp;
    }
//*******************************菜单画面*****************************************************
    /*
     * 显示菜单
     */
    public final void showMenu(boolean fromGame) {
        // Remembers the state the menu was opened from, so the continue entry can return to a
        // fight.
        menuState = GameState;
        this.fromGame = fromGame;
        isPaintEnd = false;
        // Opened from a game, the cursor starts on "继续" (index 1); opened from the cover, it
        // starts on "开始".
        menuSelect = this.fromGame ? 1 : 0;
        initMenu();
        GameState = GS_MENU;
        // Music stops while the menu is open; frameWindow or endFight restart it later if
        // backSound is on.
        MusicPlayer.stopMusic();
    }
    public void initMenu() {
        menuString = new String[]{"开始", "继续", "载入", "设置", "帮助", "退出"};
        // Binary minus binds tighter than >>, so this is (screenHeight - lines * wordHeight) / 2.
        // With wordHeight 14 that is (320 - 84) >> 1 = 118.
        menuPainty = screenHeight - wordHeight * menuString.length >> 1;
    }
    /*
     * 用指定颜色清屏
     */
    public final void brushScreen(int color, Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }
    /*
     * 菜单效果
     */
    public void paintMenu(Graphics g) {
        brushScreen(0, g);
        g.setColor(0xffffff);
        for (int i = 0; i < menuString.length; i++) {
            g.drawString(menuString[i], screenWidth >> 1, menuPainty + wordHeight * i, Graphics.BASELINE | Graphics.HCENTER);
        }
        g.setColor(0xff);
        // Redraws the selected entry in blue over its white copy, which serves as the highlight.
        g.drawString(menuString[menuSelect], screenWidth >> 1, menuPainty + wordHeight * menuSelect, Graphics.BASELINE | Graphics.HCENTER);
    }
    /*
     * 菜单帧刷新
     */
    private final void frameMenu() {
        if (isPressAnyKey() && Runtime.getRuntime().totalMemory() > 6 * 1024 * 1024) {
            isExitGame = true;
            return;
        }
        // Down/right and up/left wrap around the six entries: one step past the last returns to
        // index 0.
        if (testKeyDown(KEYS_DOWN) || testKeyDown(KEYS_RIGHT)) {
            menuSelect++;
            if (menuSelect == menuString.length) {
                menuSelect = 0;
            }
            isPaintEnd = false;
        } else if (testKeyDown(KEYS_UP) || testKeyDown(KEYS_LEFT)) {
            menuSelect--;
            if (menuSelect < 0) {
                menuSelect = menuString.length - 1;
            }
            isPaintEnd = false;
        } else if (testKeyDown(KEYS_FIRE)) {
            switch (menuSelect) {
                case 0://开始
                    // New game: newGameing keeps repeated fire presses from starting several
                    // loaders, and isLoadmap false lets load reset the hero.
                    if (!newGameing) {
                        releaseMenu();
                        newGameing = true;
                        isNewGame = true;
isLoadmap = false;
                        changerGameState(GS_LOAD);
                        new GameLoader(this).start();
                    }
                    break;
                case 1:
                    releaseMenu();
                    // From a game, continue returns to the fight directly or reopens the map with
                    // the bar animation. From the cover it acts like load, restoring the saved
                    // game.
                    if (fromGame) {
                        if (menuState == GS_FIGHT) {
                            GameState = GS_FIGHT;
                        } else {
                            openWindow();
                        }
                    }
                    else if (!newGameing)
                    {
                        newGameing = true;
                        isNewGame = false;
isLoadmap = false;
                        changerGameState(GS_LOAD);
                        new GameLoader(this).start();
                    }
                    break;
                case 2://载入
                    if (!newGameing) {
                        releaseMenu();
                        newGameing = true;
                        isNewGame = false;
isLoadmap = false;
                        changerGameState(GS_LOAD);
                        new GameLoader(this).start();
                    }
                    break;
                case 3:
                    // Copies the current flags into the working copies, so backing out of settings
                    // leaves them unchanged.
                    soundTemp = backSound;
                    effecttemp = effectSound;
                    changerGameState(GS_SET);
                    break;
                case 4://帮助
                    // The help text is stored as one UTF string in "/help.bin". An IOException
                    // leaves the menu as it is.
                    DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/help.bin"));
                    try {
                        String helpContexts = dis.readUTF();
                        showHelp(helpContexts, GS_MENU, "帮助");
                        dis.close();
                    } catch (IOException ex) {
                    }
                    break;
                case 5:// 传递此值到系统,通知退出
                    isExitGame = true;
                    break;
                default:
                    break;
            }
        }
    }
//******************************交谈显示画面*****************************************
    /**
     * 开始显示交谈对话框
     *
     * @param s
     * @param needE
     */
    public final void startDialog(String s, boolean needE) {
        dialogIndex = 0;
        // Wraps at screenWidth - 50 = 190 px. The text is drawn from x = 40, leaving room for the
        // head image.
        dialogContext = Tool.cutString(sysFont, s, screenWidth - 50);
        dialogY = screenHeight - 45;
        // The speaker is the text before the first full-width colon, or before an ASCII colon if
        // there is none. Without any colon the head image for "主角" is used.
        int index = dialogContext[0].indexOf("：");
        if (index == -1) {
            index = dialogContext[0].indexOf(":");
        }
        headImage = Npc.getHeadImage(index == -1 ? "主角" : dialogContext[0].substring(0, index));
        isShowDialog = true;
        // Scrolls the map vertically relative to the hero so the scene shows above the dialog box.
        this.map.viewportY = hero.posy - ((screenHeight - map.viewRange));
        // Stored for frameDialog, which decides on the last page whether the dialog hides.
        diaEnd = needE;
    }
    /**
     * 对话效果
     *
     * @param g
     */
    public final void drawDialog(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // The dark fill and border come from drawRect. The text colour is set afterwards because
        // drawRect changes the colour.
        g.setGrayScale(0);
        drawRect(g, 0, dialogY, screenWidth, screenHeight - dialogY);
        g.setColor(0x0fffff);
        g.setClip(0, 0, screenWidth, screenHeight);
        if (dialogContext != null) {
            // Draws at most two lines, starting at dialogIndex, 4 px below the top of the box.
            for (int i = dialogIndex, j = 0; i < dialogIndex + 2 && i < dialogContext.length; i++, j++) {
                g.drawString(dialogContext[dialogIndex + j], 40, dialogY + 4 + j * wordHeight, 0);
            }
            if (headImage != null) {
                // A portrait up to 40 px wide sits inside the box at its top-left corner. A wider
                // one is drawn above the box so its bottom edge meets dialogY.
                if (headImage.getWidth() <= 40) {
                    g.drawImage(headImage, 0, dialogY, 0);
                } else {
                    g.drawImage(headImage, 0, dialogY - headImage.getHeight(), 0);
                }
            }
        }
    }
    /**
     * 帧刷新
     */
    private final void frameDialog() {
        // Any direction key or fire turns the page.
        if (testKeyDown(KEYS_DOWN) || testKeyDown(KEYS_RIGHT) || testKeyDown(KEYS_UP) || testKeyDown(KEYS_LEFT) || testKeyDown(KEYS_FIRE)) {
            // Pages step by two lines. With 5 lines the index goes 0, 2, 4; the next press at 4
            // ends the dialog because 6 is not below 5.
            if (dialogIndex + 2 < dialogContext.length) {
                dialogIndex += 2;
            } else {
                isShowDialog = diaEnd ? false : true;
                dialogContext = null;
                headImage = null;
                System.gc();
                // Clearing waiting lets the script, which paused on this dialog, continue.
                script.waiting = false;
            }
        }
    }
    /**
     * 直接关闭交谈画面，用在界面很多的地方不能回到PLAY，必须用此函数重置
     */
    public final void endDialog() {
        // Hides the dialog and resumes the script without the page logic, for screens that close
        // it themselves.
        isShowDialog = false;
        script.waiting = false;
        System.gc();
    }
//***********************************一次性用帮助显示画面****************************************************
    /*
     * 切分帮助文本并显示
     */
    public final void showHelp(String help, int returnState, String helpTile) {
        // Wraps the plain text at rowStringWidth, then shows it through the array version.
        helpContext = Tool.cutString(sysFont, help, rowStringWidth);
        showHelp(helpContext, returnState, helpTile);
    }
    /**
     * 显示帮助
     *
     * @param help
     * @param returnState
     * @param helpTile
     */
    public final void showHelp(String[] help, int returnState, String helpTile) {
        // The return state, title and text are stored before the state change, so the first help
        // frame finds them set.
        this.returnState = returnState;
        this.helpTile = helpTile;
        this.helpContext = help;
        // pageTotal is the index of the last page: 10 lines give 0 (one page), 11 lines give 1.
        this.pageTotal = (helpContext.length - 1) / linePrePage;
        this.helpPageIndex = 0;
        changerGameState(GS_HELP);
    }
//******************************设置画面****************************************************
    /**
     * 设置画面
     *
     * @param g
     */
    public void paintSet(Graphics g) {
        brushScreen(0, g);
        drawRect(g, 0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("设置", screenWidth >> 1, titleY, Graphics.BASELINE | Graphics.HCENTER);
        g.setColor(0x0fffff);
        g.drawString("背景音乐:" + (soundTemp ? "开" : "关"), screenWidth >> 1, (screenHeight >> 1) - 10, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0xffffff);
        drawButton(g, "确定", "返回");
    }
    /**
     * 设置画面帧刷新
     */
    private final void frameSet() {
        // Left and right toggle only the music setting; the effect flag is copied back unchanged
        // when confirming.
        if (testKeyDown(KEYS_LEFT) || testKeyDown(KEYS_RIGHT)) {
            soundTemp = !soundTemp;
        } else if (testKeyDown(KEYS_FIRE) || testKeyDown(KEYS_SOFT_LEFT)) {
            // Confirming writes the working copies back and saves them. The right soft key returns
            // without saving.
            backSound = soundTemp;
            effectSound = effecttemp;
            saveSound();
            changerGameState(GS_MENU);
        } else if (testKeyDown(KEYS_SOFT_RIGHT)) {
            changerGameState(GS_MENU);
        }
    }

    /**
     * 获得声音设置
     */
    private final void restoreSound() {
        byte[] sound;
        // Reads the "sound" record. A missing record or one shorter than two bytes turns both
        // sounds on.
        if ((sound = Tool.rwDOC(true, null, "sound")) == null || sound.length <= 1) {
            backSound = true;
            effectSound = true;
        } else {
            backSound = sound[0] == 1 ? true : false;
            effectSound = sound[1] == 1 ? true : false;
        }
    }
    /**
     * 保存声音设置
     */
    private final void saveSound() {
        // Two bytes, 1 for on and 0 for off: music first, then effects, in the order restoreSound
        // reads them.
        byte[] data = new byte[2];
        data[0] = (byte) (backSound ? 1 : 0);
        data[1] = (byte) (effectSound ? 1 : 0);
        Tool.rwDOC(false, data, "sound");
    }
//************************************封面绘图项****************************************************
    public void drawFace(Graphics g) {
        // Default cover with placeholder text. drawFace is public and non-final, so a subclass can
        // draw the real cover.
        g.setColor(0xffffff);
        g.drawString("封面", screenWidth >> 1, screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("在MainCanvas中重写", screenWidth >> 1, (screenHeight >> 1) + wordHeight, Graphics.BASELINE | Graphics.HCENTER);
        g.drawString("drawFace(Graphics g)方法", screenWidth >> 1, (screenHeight >> 1) + wordHeight * 2, Graphics.BASELINE | Graphics.HCENTER);
    }
//**************************************主绘图和帧刷新************************************************
    /*
     * 主绘图
     */
    public synchronized final void paint(Graphics g) {
        // Marks drawing in progress, so run does no frame work until isPaintOver is set again at
        // the end.
        isPaintOver = false;
        g.setFont(sysFont);
        // States 100 and above keep whatever the previous frame drew unless drawAll clears it.
        if (GameState < 100) {
            brushScreen(0x000000, g);
        }
        try {
            switch (GameState) {
                case GS_LOGO:
                    logoAni.paintAction(0, g, screenWidth >> 1, screenHeight >> 1);
                    break;
                case GS_FACE:
                    drawFace(g);
                    break;
                case GS_MENU:
                    paintMenu(g);
                    break;
                case GS_PLAY:
                    // Script register 11 nonzero skips the map, the sprites and the mask. The info
                    // overlay, window bars, dialog and button are still drawn.
                    if (script.registers[11] == 0) {
                        map.drawBasicLayer(g);
                        this.map.drawBasicLayer1(g, 1);
                        paintindex = 0;
                        // Sprites are drawn in the order sortMoveable left them, lowest posy
                        // first, so sprites further down the screen overlap those above them.
                        while (paintindex < moveables.size()) {
                            Moveable mov = (Moveable) moveables.elementAt(paintindex);
                            mov.drawMoveable(g);
                            mov = null;
                            paintindex++;
                        }
//-------------------------------------遮罩--------------------------------------
                        if (script.registers[12] == 1) {
                            if (clImage != null) {
                                // Window corner on screen: 60 px left of and 81 px above the hero,
                                // converted from map to screen coordinates with the viewport.
                                int x = hero.posx - 60 - map.viewportX;
                                int y = hero.posy - 81 - map.viewportY;
                                g.setGrayScale(0);
                                g.setClip(0, 0, screenWidth, screenHeight);
                                // Four black rectangles cover everything above, left of, right of
                                // and below the window.
                                g.fillRect(0, 0, screenWidth, y);
                                g.fillRect(0, 0, x, screenHeight);
                                g.fillRect(x + 135, 0, screenWidth - (x + 135), screenHeight);
                                g.fillRect(0, y + 135, screenWidth, screenHeight - (y + 135));
                                // With the clip set to the window, drawing at x or x - 135 shows
                                // the left or right half of the double-width mask image.
                                g.setClip(x, y, 135, 135);
                                if (changerImage) {
                                    g.drawImage(clImage, x, y, 0);
                                } else {
                                    g.drawImage(clImage, x - 135, y, 0);
                                }
                                // Flips the half every third frame: count runs 0, 1, 2 and flips
                                // when the post-increment value reaches 2.
                                if (count++ >= 2) {
                                    changerImage = !changerImage;
                                    count = 0;
                                }
                            } else {
                                clImage = Tool.getImage("/cl.png");
                            }
                        }
                    }
//--------------------------------------信息画面显示--------------------------------------------
                    if (GameSystem.showinfo) {
                        // First clip: the box plus its bottom 20 px strip, which holds the black
                        // footer with the skip hint.
                        g.setClip(inforect[0],inforect[1],inforect[2] + 1,inforect[3]);
                        g.setColor(0x00);
                        g.drawRect(inforect[0],inforect[1],inforect[2],inforect[3]);
                        g.fillRect(inforect[0], inforect[1] + inforect[3] - 20,inforect[2],20);
                        g.setColor(0xffffff);
                        g.drawString(GameSystem.anykey,screenWidth - anykey_len >> 1, inforect[1] + inforect[3] - 17, 0 );
                        // Second clip: the inside of the box above the footer, so scrolling text
                        // never covers the hint.
                        g.setClip(inforect[0] + 1 ,inforect[1] + 1 ,inforect[2] ,inforect[3] - 22);
                        g.setColor(0xffffff);
                        // The first line starts at the footer minus infoheight. As run raises
                        // infoheight by 1 each frame, the text moves up 1 px per frame.
                        int y = inforect[1] + inforect[3] - 22 - infoheight;
                        for(int i = 0;i < GameSystem.info.length ; i ++) {
                            g.drawString(GameSystem.info[i], inforect[0] + 5, y, 0);
                            y += GameSystem.sysFont.getHeight();
                            // Stops drawing once a line falls below the bottom of the box.
                            if (y > inforect[1] + inforect[3]) break;
                        }
break;
                    }
                    // Until the bars finish, only the bars are drawn; the map name and dialog wait
                    // for the view to be open.
                    if (!isWindowFinished) {
                        drawWindow(g);
                    } else {
//----------------------------------脚本有需提示画面时显示地图名--------------------------
                        if (showMapNameTime != -1) {
                            Tool.drawString(g, map.mapName, screenWidth >> 1, screenHeight >> 1, Graphics.BASELINE | Graphics.HCENTER);
                        }
                        if (isShowDialog) {
                            drawDialog(g);
                        }
                    }
//-------------------------------------------------------------------------------------
                    if (!isShowDialog && isWindowFinished) {
                        g.setColor(0xff);
                        drawButton(g, null, "获得道具");
                        
                    }
                    break;
                case GS_PAUSE:
                    paintPause(g);
                    // Save overlay: an 80x20 box in the centre showing "正在保存" while saving and
                    // "保存成功" once iSaveOk is set.
                    if (saving) {
                        int x = (screenWidth - 80) >> 1;
                        int y = (screenHeight - 20) >> 1;
                        g.setClip(x, y, 80, 20);
                        g.setColor(0x000000);
                        g.fillRect(x, y, 80, 20);
                        g.setColor(0xffffff);
                        g.drawRect(x, y, 79, 19);
                        if (iSaveOk) {
                            g.drawString("保存成功", screenWidth >> 1, (screenHeight >> 1) + 5, Graphics.BASELINE | Graphics.HCENTER);
                        } else {
                            g.drawString("正在保存", screenWidth >> 1, (screenHeight >> 1) + 5, Graphics.BASELINE | Graphics.HCENTER);
                        }
                    }
                    break;
                case GS_SET:
                    paintSet(g);
                    break;
                case GS_HELP:
                    paintHelp(g);
                    break;
                case GS_LOAD:
                    paintLoad(g);
                    break;
                case GS_HEROSTATE:
                    paintHeroState(g);
                    break;
                case GS_SHOWINFO:
                    paintShowInfo(g);
                    break;
                case GS_SHOWTITLE:
                    paintTitles(g);
                    break;
                case GS_H_PACKAGE:
                case GS_H_EQU:
                case GS_BUY:
                case GS_SELL:
                    paintPackage(g);
                    break;
                case GS_H_MAGIC:
                    paintMagicList(g);
                    break;
                case GS_FIGHT:
                    if (fight != null) {
                        fight.paintFight(g);
                    }
                    break;
                case GS_IMAGE:
                    paintImageInfo(g);
                    break;
                default:
                    drawAll(g);
                    break;
            }
        } catch (Exception ex) {
            errorInfo = "draw:" + GameState + ex.toString();
            ex.printStackTrace();
        }
        if (isDebug && errorInfo != null) {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setGrayScale(255);
            g.drawString(errorInfo, 0, 0, 0);
        }
//----------------------信息有需弹出下显示在所有画面之上------------------------------------
        if (isShowMessageBox) {
            drawMessageBox(g);
        }
//-----------------------选择消息框显示结束-------------------------------------------------
        if (isShowSelect) {
            drawSelect(g);
        }
//-----------------------动画放在最上面-------------------------------------------------------
        if (isShowPlayAni) {
            drawPlayAni(g);
        }

        isPaintOver = true;

    }//-----------------------------------------------------------------------------------------
    /**
     * 开始战斗
     *
     * @param fight
     * @param level
     */
    public final void startFight(int fight, int level) {
        // Creating the Fight before the state change means the first GS_FIGHT frame and paint
        // already have it.
        this.fight = new Fight(fight, level);
        changerGameState(GS_FIGHT);
        MusicPlayer.stopMusic();
    }

    public void getPackageImage() {
        this.rectImage = Tool.getImage("/other/rect.png");
        this.selectRectImage = Tool.getImage("/other/selectrect.png");

    }//---------------------------------------------------
    /**
     * 打开装备画面
     */
    public void startEqu() {
        // The state is set first; the geometry and lists are filled immediately after, within the
        // same call.
        changerGameState(GS_H_EQU);
        //--------------------初始人物画面----------------------------------------

        peopleImage = Tool.getImage("/other/people");
        // Grid geometry: boxx = (240 - 121) >> 1 = 59, boxH = 18 * 3 + 2 * 4 + 15 = 77, boxy = 320
        // - 21 - 77 = 222.
        boxx = screenWidth - 121 >> 1;
        boxH = 18 * boxLine + (boxLine - 1) * 4 + 15;
        boxy = screenHeight - 21 - boxH;
        peoplex = 20;
        peopley = 40;
        // On the equip screen the detail panel sits to the right of the character image, not above
        // the grid.
        rectPosx = peoplex + peopleImage.getWidth() + 5;
        rectPosy = peopley;
        //---------------------初始物品画面-------------------------------------
        getPackageImage();
        opBoxCurrenLine = 0;
        maxOperateIndex = hero.getBoxNum();
        goodsList = new int[maxOperateIndex];
        goodDes = new String[maxOperateIndex][];
        addGoodIndex = 0;
        opBoxIndex = 0;
        // Closing the equip screen always returns to pause.
        packageState = GS_PAUSE;
        attList = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 11};
        int amount;
        // One cell per unit of equipment (type 2). Three units of one item fill three cells. Only
        // ids below maxOperateIndex are listed.
        for (int i = 0; i < hero.goodsOnBox.length; i++) {
            amount = hero.goodsOnBox[i];
            if (amount > 0) {
                //只加入编号在可操作范围内的装备
                if (i < maxOperateIndex && Goods.goods[i].type == 2) {
                    for (int m = 0; m < amount; m++) {
                        addGoods(i, 1);
                    }
                }
            }
        }//---------------身上装备------------------------------------------------
        // Worn-item descriptions start empty; paintPackage fills the selected slot when it draws.
        bodyDes = new String[bodyList.length][];
    }
    /**
     * 打开出售画面
     */
    public void startSell() {
        this.boxx = screenWidth - 121 >> 1;
        this.boxH = 18 * boxLine + (boxLine - 1) * 4 + 15;
        this.boxy = screenHeight - 21 - boxH;
        this.rectPosx = this.boxx;
        //---------------------初始物品画面-------------------------------------
        getPackageImage();
        opBoxCurrenLine = 0;
        maxOperateIndex = hero.getBoxNum();
        goodsList = new int[maxOperateIndex];
        goodDes = new String[maxOperateIndex][];
        addGoodIndex = 0;
        opBoxIndex = 0;
        // Closing the sell screen returns to the state that opened it.
        packageState = GameState;
        attList = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 11};
        int amount, stacks, rest;
        for (int i = 0; i < hero.goodsOnBox.length; i++) {
            amount = hero.goodsOnBox[i];
            if (amount > 0) {
                if (i < maxOperateIndex) {
                    if (Goods.goods[i].type == 1) {
                        // Consumables (type 1) are listed in stacks of 10 with the remainder last:
                        // 23 units fill cells of 10, 10 and 3.
                        stacks = amount / 10;
                        for (int s = 0; s < stacks; s++) {
                            addGoods(i, 10);
                        }
                        rest = amount % 10;
                        if (rest > 0) {
                            addGoods(i, rest);
                        }
                    } else if (Goods.goods[i].type == 2) {
                        for (int m = 0; m < amount; m++) {
                            addGoods(i, 1);
                        }
                    }
                }
            }
        }

        changerGameState(GS_SELL);

    }//---------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * 打开购买
     *
     * @param type
     * @param subType
     */
    public void startBuy(int type, int subType) {
        this.boxx = screenWidth - 121 >> 1;
        this.boxH = 18 * boxLine + (boxLine - 1) * 4 + 15;
        this.boxy = screenHeight - 21 - boxH;
        this.rectPosx = this.boxx;
        //---------------------初始物品画面-------------------------------------
        getPackageImage();
        opBoxCurrenLine = 0;
        maxOperateIndex = hero.getBoxNum();
        goodsList = new int[maxOperateIndex];
        goodDes = new String[maxOperateIndex][];
        addGoodIndex = 0;
        opBoxIndex = 0;
        packageState = GameState;
        attList = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 11};
        Goods good;
        // Builds a catalogue, one cell with count 1 per item. A type of -1 lists every item whose
        // type is not 0; otherwise only items matching both type and subType are listed.
        for (int i = 0; i < Goods.goods.length; i++) {
            good = Goods.goods[i];
            if (type == -1 && good.type != 0) {
                addGoods(i, 1);
            } else if (type == good.type && subType == good.subType) {
                addGoods(i, 1);
            }
        }

        // Unlike the package screen, buy and sell both change state after filling the lists.
        changerGameState(GS_BUY);

    }//---------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * 开始包裹画面
     *
     * @param package_
     */
    public void startPackage(int package_) {
        this.boxx = screenWidth - 121 >> 1;
        this.boxH = 18 * boxLine + (boxLine - 1) * 4 + 15;
        this.boxy = screenHeight - 21 - boxH;
        this.rectPosx = this.boxx;
        //---------------------初始物品画面-------------------------------------
        getPackageImage();
        opBoxCurrenLine = 0;
        maxOperateIndex = hero.getBoxNum();
        goodsList = new int[maxOperateIndex];
        goodDes = new String[maxOperateIndex][];
        addGoodIndex = 0;
        opBoxIndex = 0;
        // The state passed in decides where the screen returns to. GS_FIGHT also limits the list
        // to usable items.
        this.packageState = package_;
        attList = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 11};
        int amount, stacks, rest;
        for (int i = 0; i < hero.goodsOnBox.length; i++) {
            amount = hero.goodsOnBox[i];
            if (amount > 0) {
                // Outside a fight, types 0 and 1 are stacked by 10 and other types get one cell
                // per unit. In a fight only type 1 is listed, stacked by 10.
                if (this.packageState != GS_FIGHT) {
                    if (Goods.goods[i].type < 2) {
                        stacks = amount / 10;
                        for (int s = 0; s < stacks; s++) {
                            addGoods(i, 10);
                        }
                        rest = amount % 10;
                        if (rest > 0) {
                            addGoods(i, rest);
                        }
                    } else {
                        for (int m = 0; m < amount; m++) {
                            addGoods(i, 1);
                        }
                    }
                } else {
                    if (Goods.goods[i].type == 1) {
                        stacks = amount / 10;
                        for (int s = 0; s < stacks; s++) {
                            addGoods(i, 10);
                        }
                        rest = amount % 10;
                        if (rest > 0) {
                            addGoods(i, rest);
                        }
                    }
                }
            }
        }

        changerGameState(GS_H_PACKAGE);

    }//----------------------------------------------------
    /*
     * 从物品类装到数组内
     */

    public final void addGoods(int id, int num) {
        // Items beyond the grid's capacity are dropped without any message.
        if (addGoodIndex < goodsList.length) {
            // Packs the id above the count, e.g. id 12 with 10 units gives (12 << 16) | 10 =
            // 0xC000A.
            goodsList[addGoodIndex] = (id << 16) | num;
            String[] des = Goods.getDes(id, attList);
            goodDes[addGoodIndex] = des;
            addGoodIndex++;
        }
    }

    /*
     * 绘出包裹画面
     */
    public void paintPackage(Graphics g) {
        // Draws the full-screen frame first, then the grid frame over it.
        this.drawRect(g, 0, 0, screenWidth, screenHeight);
        this.drawRect(g, boxx, boxy, 121, boxH);
        g.setColor(0xffffff);
        g.drawImage(rectImage, rectPosx, rectPosy, 0);
        int selectRectX;
        int selectRectY;
        // ----------------画选择框------------------------------------
        if (!isOpBody) {
            // Selection frame on the grid: index 7 with no scroll is row 1, column 2, so the frame
            // sits at (boxx + 51, boxy + 30).
            selectRectY = (opBoxIndex / 5 - opBoxCurrenLine) * 22 + boxy + 8;
            selectRectX = (opBoxIndex % 5) * 22 + boxx + 7;
        } else {
            // On the worn slots the frame uses the slot's stored offset pair from bodyx.
            selectRectY = peopley + bodyx[(opBodyIndex << 1) + 1];
            selectRectX = peoplex + bodyx[opBodyIndex << 1];
        }//-=--------------------画当前左侧详细信息--------------------------------------------
        // Only the equip screen draws the character with each worn item, centred 9 px into its
        // slot.
        if (GameState == GS_H_EQU) {
            g.drawImage(peopleImage, peoplex, peopley, 0);
            int goodId;
            for (int i = 0; i < bodyList.length; i++) {
                goodId = hero.goodsOnBody[bodyList[i]];
                if (goodId != -1) {
                    g.drawImage(Goods.getImage(goodId), peoplex + bodyx[i << 1] + 9, peopley + bodyx[(i << 1) + 1] + 9, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        if (isOpBody) {
            // The detail panel shows the worn item, and bodyDes for that slot is rebuilt on each
            // draw.
            int goodId = hero.goodsOnBody[bodyList[opBodyIndex]];
            if (goodId != -1) {
                g.drawImage(Goods.getImage(goodId), rectPosx + 9, rectPosy + 9, Graphics.HCENTER | Graphics.VCENTER);
                g.drawString(Goods.goods[goodId].goodsName, rectPosx + 20, rectPosy + 18 - (wordHeight - 2), 0);
                bodyDes[opBodyIndex] = Goods.getDes(goodId, attList);
                for (int m = 0; m < bodyDes[opBodyIndex].length; m++) {
                    g.drawString(bodyDes[opBodyIndex][m], rectPosx, rectPosy + 22 + m * wordHeight, 0);
                }
            }
        } else {
            // A cell whose low 16 bits are 0 is empty, and the panel stays blank.
            if ((goodsList[opBoxIndex] & 0xffff) != 0) {
                g.drawImage(Goods.getImage(goodsList[opBoxIndex] >>> 16), rectPosx + 9, rectPosy + 9, Graphics.HCENTER | Graphics.VCENTER);
//画左边名字
                g.drawString(Goods.goods[goodsList[opBoxIndex] >> 16].goodsName + "(" + (goodsList[opBoxIndex] & 0xffff) + ")", rectPosx + 20, rectPosy + 18 - (wordHeight - 2), 0);
//画左边介绍
                goodDes[opBoxIndex] = Goods.getDes(goodsList[opBoxIndex] >> 16, attList);
                // Buy and sell put the price (values[19] for buying, values[18] for selling) on
                // the first panel line and move the description down one line.
                if (GameState == GS_BUY) {
                    StringBuffer str = new StringBuffer();
                    str.append("价格：");
                    str.append(Goods.goods[goodsList[opBoxIndex] >> 16].values[19]);
                    str.append("金钱");
                    g.drawString(str.toString(), rectPosx, rectPosy + 22, 0);
                    for (int m = 0; m < goodDes[opBoxIndex].length; m++) {
                        g.drawString(goodDes[opBoxIndex][m], rectPosx, rectPosy + 22 + (m + 1) * wordHeight, 0);
                    }
                } else if (GameState == GS_SELL) {
                    StringBuffer str = new StringBuffer();
                    str.append("价格：");
                    str.append(Goods.goods[goodsList[opBoxIndex] >> 16].values[18]);
                    str.append("金钱");
                    g.drawString(str.toString(), rectPosx, rectPosy + 22, 0);
                    for (int m = 0; m < goodDes[opBoxIndex].length; m++) {
                        g.drawString(goodDes[opBoxIndex][m], rectPosx, rectPosy + 22 + (m + 1) * wordHeight, 0);
                    }
                } else {
                    for (int m = 0; m < goodDes[opBoxIndex].length; m++) {
                        g.drawString(goodDes[opBoxIndex][m], rectPosx, rectPosy + 22 + m * wordHeight, 0);
                    }
                }
            }
        }//---------------------画包裹----------------------------------------------
        // Draws only the visible rows, starting at cell opBoxCurrenLine * 5, up to boxLine * 5
        // cells and never past maxOperateIndex.
        int m = opBoxCurrenLine * 5;
        for (int i = 0; i < boxLine * 5 && m < maxOperateIndex; m++, i++) {
            int ty = (m / 5 - opBoxCurrenLine) * 22 + boxy + 8;
            int tx = (m % 5) * 22 + boxx + 7;
            g.drawImage(rectImage, tx, ty, 0);
            if ((goodsList[m] & 0xffff) != 0) {
                g.drawImage(Goods.getImage(goodsList[m] >>> 16), tx + 9, ty + 9, Graphics.HCENTER | Graphics.VCENTER);
            }
        }//--------------------------------
        // The selection frame is drawn after the cells so it shows on top of the icons.
        g.drawImage(selectRectImage, selectRectX, selectRectY, 0);
//--------------------按键控制--------------------------------------------

        if (GameState == GS_H_EQU) {
            // The hint about the 0 key is shown only on the equip screen, the only screen where
            // that key switches panels.
            g.drawString("0键切换", screenWidth >> 1, screenHeight - 5, Graphics.BOTTOM | Graphics.HCENTER);
        }
        drawButton(g, "确定", "返回");
    }//----------------------------------------------------------------------
    /*
     * 包裹事件处理
     */

    public void framePackage() {
//------------------------方向控制--------------------------------
        if (this.testKeyDown(KEYS_SOFT_RIGHT)) {
            // Closing drops the lists and clears the goods image cache. waiting is released
            // because a script may have opened this screen and be paused on it.
            changerGameState(packageState);
            goodsList = null;
            goodDes = null;
            Goods.imageTable.clear();
            this.isOpBody = false;
            this.opBodyIndex = 0;
            this.script.waiting = false;
            System.gc();
        } else if (this.testKeyDown(KEYS_UP)) {
            // On worn slots, up and down wrap through the slots. On the grid they move a row and
            // stop at the edges.
            if (this.isOpBody) {
                opBodyIndex--;
                if (opBodyIndex < 0) {
                    this.opBodyIndex = bodyList.length - 1;
                }
            } else if (opBoxIndex - 5 >= 0) {
                opBoxIndex -= 5;
            }
        } else if (this.testKeyDown(KEYS_DOWN)) {
            if (this.isOpBody) {
                opBodyIndex++;
                if (opBodyIndex >= bodyList.length) {
                    this.opBodyIndex = 0;
                }
            } else if (opBoxIndex + 5 < this.maxOperateIndex) {
                opBoxIndex += 5;
            }
        } else if (this.testKeyDown(KEYS_6)) {
            // Key 6 jumps to the last column of the row: index 7 gives (12 / 5) * 5 - 1 = 9,
            // capped at the last cell.
            opBoxIndex = ((opBoxIndex + 5) / 5) * 5 - 1;
            if (opBoxIndex > this.maxOperateIndex - 1) {
                opBoxIndex = this.maxOperateIndex - 1;
            }
        } else if (this.testKeyDown(KEYS_4)) {
            // Key 4 jumps to the first column of the row: index 7 gives 5.
            opBoxIndex = (opBoxIndex / 5) * 5;
        } else if (this.testKeyDown(KEYS_RIGHT)) {
            if (!isOpBody) {
                if (opBoxIndex + 1 < this.maxOperateIndex) {
                    opBoxIndex += 1;
                }
            }
        } else if (this.testKeyDown(KEYS_LEFT)) {
            if (!isOpBody) {
                if (opBoxIndex - 1 >= 0) {
                    opBoxIndex -= 1;
                }
            }
        } else if (this.testKeyDown(KEYS_0)) {
            // The panel toggles only on the equip screen, but the worn-slot cursor is reset to 0
            // on every screen.
            if (GameState == GS_H_EQU) {
                this.isOpBody = !this.isOpBody;
            }
            this.opBodyIndex = 0;
        } else if (this.testKeyDown(KEYS_SOFT_LEFT) || this.testKeyDown(KEYS_FIRE)) {
            int id, type;
            switch (GameState) {
                case GS_BUY:
                    // A buy first compares money with the price in values[19]. Too little shows a
                    // notice, as does a false result from hero.addGoods. Otherwise a yes/no box
                    // asks, and frameMessageBox applies the answer.
                    if ((this.goodsList[opBoxIndex] & 0xffff) != 0) {
                        id = this.goodsList[opBoxIndex] >> 16;
                        short cost = Goods.goods[id].values[19];
                        if (hero.heroCurrValue[Hero.MONEY] < cost) {
                            messageBox("金钱不够!", 1);
                        } else {
                            if (hero.addGoods(id, 1)) {
                                messageBox("购买物品吗?", 2);
                            } else {
                                messageBox("背包已满!", 1);
                            }
                        }
                    }
                    break;
                case GS_SELL:
                    if ((this.goodsList[opBoxIndex] & 0xffff) != 0) {
                        messageBox("卖掉物品吗?", 2);
                    }
                    break;
                case GS_H_PACKAGE:
                    // In the inventory, type 1 items get a use prompt, and types 0 and 2 a discard
                    // prompt.
                    id = this.goodsList[opBoxIndex];
                    if ((id & 0xffff) != 0) {
                        type = Goods.goods[id >>> 16].type;
                        if (type == 0) {
                            messageBox("扔掉物品吗?", 2);
                        } else if (type == 1) {
                            messageBox("使用物品吗?", 2);
                        } else if (type == 2) {
                            messageBox("扔掉物品吗?", 2);
                        }
                    }
                    break;
                case GS_H_EQU:
                    // Removing worn gear needs an empty grid cell from getGoodPos and a true
                    // result from hero.addGoods. Otherwise the bag-full notice is shown.
                    if (this.isOpBody) {
                        id = hero.goodsOnBody[bodyList[opBodyIndex]];
                        if (id == -1) {
                            break;
                        }
                        goodPos = getGoodPos();
                        if (goodPos != -1 && hero.addGoods(id, 1)) {
                            messageBox("取下装备吗?", 2);
                            break;
                        }
                        messageBox("背包已满!", 1);
                        // Returns at once, skipping the scroll update below, because the cursor
                        // did not move.
                        return;
                    } else {
                        if ((goodsList[opBoxIndex] & 0xffff) != 0) {
                            id = goodsList[opBoxIndex] >> 16;
                            // Equipping requires the hero's level to reach the item's values[20].
                            int minlvl = Goods.goods[id].values[20];
                            if (hero.heroCurrValue[Hero.LVL] < minlvl) {
                                messageBox("等级不够!", 1);
                                break;
                            }
                            messageBox("装备物品吗?", 2);
                        }
                    }
                    break;
            }
        }
        int line = opBoxIndex / 5 - 1;
        if (line < 0) {
            line = 0;
        } else if (line + boxLine > 10) {
            line = 10 - boxLine;
        }
        this.opBoxCurrenLine = line;

    }
    /**
     * Returns the first cell whose count is 0, or -1 when every cell holds something.
     */
    private int getGoodPos() {
        int id;
        for (int i = 0; i < this.goodsList.length; i++) {
            id = goodsList[i];
            if ((id & 0xffff) == 0) {
                return i;
            }
        }

        return -1;
    }
//**************************************信息提示框*************************************
    /**
     * 设置信息提示框
     *
     * @param message_
     * @param button
     */
    public void messageBox(String message_, int button) {
        this.message = message_;
        // Height is 15 px of padding plus one line per button count: one line for OK, two for a
        // yes/no box.
        this.messageh = 9 + 6 + wordHeight * button;
        buttonNum = button;
        // Width is the text width plus 16 px of padding, but never less than 56 px.
        int len = sysFont.stringWidth(message_) + 16;
        messagew = len > 56 ? len : 56;
        isSelectYes = true;
        isShowMessageBox = true;
    }
    /*
     * 绘制消息框
     */

    private void drawMessageBox(Graphics g) {
        // The box is centred; the message line is centred 8 px below its top.
        int startx = (screenWidth - messagew) >> 1;
        int starty = (screenHeight - messageh) >> 1;
        drawRect(g, startx, starty, messagew, messageh);
        g.setColor(0xffea06);
        g.drawString(message, screenWidth >> 1, starty + 8, Graphics.TOP | Graphics.HCENTER);
        // Only two-button boxes draw the yes/no line. The selected answer is blue, the other
        // white.
        if (buttonNum == 2) {
            if (isSelectYes) {
                g.setColor(0, 0, 255);
                g.drawString("是", (screenWidth >> 1) - 20, starty + 12 + wordHeight, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0xffffff);
                g.drawString("否", (screenWidth >> 1) + 20, starty + 12 + wordHeight, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setColor(0xffffff);
                g.drawString("是", (screenWidth >> 1) - 20, starty + 12 + wordHeight, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0, 0, 255);
                g.drawString("否", (screenWidth >> 1) + 20, starty + 12 + wordHeight, Graphics.TOP | Graphics.HCENTER);

            }
        }
    }
//**********************************选择框********************************************************************************
    /*
     * 开始一个选择框
     */
    public final void startSelect(String select_) {
        // Wraps at screenWidth - 40 = 200 px, since text starts at x = 20.
        selectInfo = Tool.cutString(sysFont, select_, screenWidth - 40);
        // Height is 15 px of padding plus one line per wrapped line. The box is anchored to the
        // bottom of the screen.
        selectInfoheight = 15 + selectInfo.length * wordHeight;
        selectInfoStarty = screenHeight - selectInfoheight;
        isShowSelect = true;
        this.selectIndex = 1;
    }
    /*
     * 绘制选择框信息
     */

    private void drawSelect(Graphics g) {
        drawRect(g, 0, selectInfoStarty, screenWidth, selectInfoheight);
        g.setColor(255, 255, 255);
        // The question line is always white. Each option is drawn yellow if selected and white
        // otherwise.
        g.drawString(selectInfo[0], 20, selectInfoStarty + 8, 0);
        for (int i = 1; i < selectInfo.length; i++) {
            if (i != selectIndex) {
                g.setColor(255, 255, 255);
            } else {
                g.setColor(0xffea06);
            }
            g.drawString(selectInfo[i], 20, selectInfoStarty + 8 + i * wordHeight, 0);
        }
    }
    /**
     * 帧刷处理
     */
    private void frameSelect() {
        // Digit keys 1-9 answer directly: 1 << i + 1 is 1 << (i + 1), so i = 1 tests KEYS_1 (bit
        // 2). The digit is written to script register 9 as it is.
        for (int i = 1; i < 10; i++) {
            if (testKeyDown(1 << i + 1)) {
                script.registers[9] = i;
                isShowSelect = false;
                script.waiting = false;
                return;
            }
        }
        if (this.testKeyDown(KEYS_UP)) {
            selectIndex--;
            if (selectIndex < 1) {
                selectIndex = this.selectInfo.length - 1;
                return;
            }
        } else if (this.testKeyDown(KEYS_DOWN)) {
            selectIndex++;
            if (selectIndex >= this.selectInfo.length) {
                selectIndex = 1;
                return;
            }
        } else if (testKeyDown(KEYS_SOFT_LEFT) || this.testKeyDown(KEYS_FIRE)) {
            // Confirming stores the 1-based choice in script register 9 and resumes the waiting
            // script.
            script.registers[9] = selectIndex;
            isShowSelect = false;
            script.waiting = false;
        }
    }
    /**
     * 消息框帧刷新
     */
    private void frameMessageBox() {
// While a send is in progress every key is ignored, so only sendResult can close this box.
if(this.sending)
{

    return;
}
        // Left and right both toggle between yes and no.
        if (testKeyDown(KEYS_RIGHT)) {
            isSelectYes = !isSelectYes;
        } else if (this.testKeyDown(KEYS_LEFT)) {
            isSelectYes = !isSelectYes;
        } else if (testKeyDown(KEYS_FIRE) || this.testKeyDown(KEYS_SOFT_LEFT)) {
            // OK boxes close. During a fight, unless showHP is set, closing either ends the fight
            // as an escape or hands the turn to the monsters starting from index 0.
            if (this.buttonNum == OK) {
                endMessage();
                if (GameState == GS_FIGHT && fight != null && !showHP) {
                    if (fight.isEscape) {
                        this.isEscape = true;
                        endFight(true);
                    } else {
                        fight.state = Fight.MONSTERATT;
                        fight.monsterIndex = 0;
                        fight.monsterStartAtt();
                    }
                }
else if(fight!=null && showmagic)
{
// After the skill-cost refusal, closing the box sets fight.isNotMagic, so the skill screen shows
// its panel for restoring magic points.
fight.isNotMagic=true;
}
                return;
            }
            // Choosing no only closes the box.
            if (!isSelectYes) {
                endMessage();
                return;
            }
            int id;
            short cost;
            int type;
            // The box is closed before the action, because the buy branch opens a new "购买成功" box
            // that must stay visible.
            endMessage();
            switch (GameState) {
                case GS_SELL:
                    // Selling one unit lowers the hero's stock, adds values[18] to money, and
                    // decrements the packed cell, e.g. 0x70003 to 0x70002. A cell that reaches
                    // count 0 is drawn empty.
                    id = goodsList[opBoxIndex] >> 16;
                    cost = Goods.goods[id].values[18];
                    this.hero.goodsOnBox[id]--;
                    this.hero.heroCurrValue[Hero.MONEY] += cost;
                    goodsList[opBoxIndex]--;
                    break;
                case GS_BUY:
                    // Buying one unit raises the stock and subtracts values[19]. The catalogue
                    // cell keeps its count of 1.
                    id = goodsList[opBoxIndex] >> 16;
                    cost = Goods.goods[id].values[19];
                    hero.goodsOnBox[id]++;
                    hero.heroCurrValue[Hero.MONEY] -= cost;
                    messageBox("购买成功!", 1);
                    break;
                case GS_H_EQU:
                    // Unequipping clears the worn slot, calls useGoods(id, false), and puts the
                    // item with count 1 into the free cell found earlier in goodPos.
                    if (isOpBody) {
                        id = hero.goodsOnBody[bodyList[opBodyIndex]];
                        bodyDes[opBodyIndex] = null;
                        hero.goodsOnBody[bodyList[opBodyIndex]] = -1;
                        hero.useGoods(id, false);
                        hero.goodsOnBox[id]++;
                        goodsList[goodPos] = (id << 16) + 1;
                    } else {
                        // Equipping uses the item's subType as the worn slot. Whatever was worn
                        // there is swapped into the same grid cell, and the new item is applied
                        // with useGoods(id, true).
                        id = goodsList[opBoxIndex] >> 16;
                        int pos = Goods.goods[id].subType;
                        goodsList[opBoxIndex] = 0;
                        int before;//原来装备编号
                        if ((before = hero.goodsOnBody[pos]) != -1) {
                            hero.useGoods(before, false);
                            bodyDes[opBodyIndex] = null;
                            this.goodDes[opBoxIndex] = null;
                            goodsList[opBoxIndex] = (before << 16) + 1;
                            hero.goodsOnBox[before]++;
                            hero.useGoods(id, true);
                            // The worn slot is stored as a byte, so the cast keeps only the low 8
                            // bits of the id.
                            hero.goodsOnBody[pos] = (byte) id;
                            hero.goodsOnBox[id]--;
                        } else {
                            hero.useGoods(id, true);
                            hero.goodsOnBody[pos] = (byte) id;
                            hero.goodsOnBox[id]--;
                        }
                    }
                    break;
                case GS_H_PACKAGE:
                    if ((goodsList[opBoxIndex] & 0xffff) != 0) {
                        id = goodsList[opBoxIndex];
                        type = Goods.goods[id >> 16].type;
                        // Using a type 1 item applies it, lowers stock with a floor of 0, and
                        // decrements the cell.
                        if (type == 1) {
                            hero.useGoods(id >> 16, true);
                            this.hero.goodsOnBox[id >> 16]--;
                            if (this.hero.goodsOnBox[id >> 16] < 0) {
                                hero.goodsOnBox[id >> 16] = 0;
                            }
                            goodsList[opBoxIndex]--;
                            // In a fight, using an item closes the inventory right away and tells
                            // the fight, which then takes its turn.
                            if (fight != null && packageState == GS_FIGHT) {
                                changerGameState(packageState);
                                goodsList = null;
                                goodDes = null;
                                Goods.imageTable.clear();
                                isOpBody = false;
                                opBodyIndex = 0;
                                System.gc();
                                fight.useGoods();
                            }
                        } else if (type == 2 || type == 0) {
                            this.hero.goodsOnBox[id >> 16]--;
                            if (this.hero.goodsOnBox[id >> 16] < 0) {
                                hero.goodsOnBox[id >> 16] = 0;
                            }
                            goodsList[opBoxIndex]--;
                        }
                    }
                    break;
                default:

                    break;
            }


        }
    }
    /*
     * 结束信息框
     */
    private void endMessage() {
        // Also clears the message reference so the string can be collected.
        message = null;
        isShowMessageBox = false;
        System.gc();
    }
//***********************************************暂停画面********************************************************************************************
    /**
     * 绘制暂停画面
     *
     * @param g
     */
    public void paintPause(Graphics g) {
        brushScreen(0, g);
        g.setColor(0xffffff);
        for (int i = 0; i < pauseMenuString.length; i++) {
            // The pause list reuses the main menu's menuPainty and draws the selected entry again
            // in blue.
            g.drawString(pauseMenuString[i], screenWidth >> 1, menuPainty + wordHeight * i, Graphics.BASELINE | Graphics.HCENTER);
        }
        g.setColor(0xff);
        g.drawString(pauseMenuString[pauseSelect], screenWidth >> 1, menuPainty + wordHeight * pauseSelect, Graphics.BASELINE | Graphics.HCENTER);
        g.setColor(0xffffff);
        // "继续" on the left soft key resumes play and "主菜单" on the right opens the main menu.
        this.drawButton(g, "继续", "主菜单");
    }

    /**
     * Called before resuming from pause. It does nothing here and can be overridden.
     */
    public void releasePause() {
    }
    /*
     * 暂停帧刷新
     */

    public void framePause() {
        // After a successful save the overlay stays for about 21 frames, then both flags are
        // cleared.
        if (iSaveOk) {
            if (saveCount++ > 20) {
                saveCount = 0;
                saving = false;
                iSaveOk = false;
            }
        }
        // While the success overlay is showing, pause input is ignored.
        if (iSaveOk) {
            return;
        }
        if (testKeyDown(KEYS_DOWN)) {
            pauseSelect++;
            if (pauseSelect == pauseMenuString.length) {
                pauseSelect = 0;
            }
        } else if (testKeyDown(KEYS_UP)) {
            pauseSelect--;
            if (pauseSelect < 0) {
                pauseSelect = pauseMenuString.length - 1;
            }
        } else if (testKeyDown(KEYS_SOFT_LEFT)) {
            releasePause();
            // Resumes play by opening the bars over the map.
            openWindow();
        } else if (testKeyDown(KEYS_SOFT_RIGHT)) {
            this.showMenu(true);
        } else if (testKeyDown(KEYS_FIRE)) {
            switch (pauseSelect) {
                case 0:
                    // Computes the experience target before showing the status screen, which
                    // displays it after the current EXP.
                    needExp = getExp(hero.heroCurrValue[Hero.LVL]+1);
                    changerGameState(GS_HEROSTATE);
                    break;
                case 1:
                    startEqu();
                    break;
                case 2:
                    // The skill screen and inventory both return to pause when closed.
                    startMagic(GS_PAUSE);
                    break;
                case 3:
                    this.startPackage(GS_PAUSE);
                    break;
                case 4:
                    // The task list goes through the help screen and returns to pause.
                    this.showHelp(TaskManager.getTaskText(), GS_PAUSE, "任务列表");
                    break;
                case 5://存档
                    if (iSaveOk) {
                        saving = false;
                        iSaveOk = false;
                        saveCount = 0;
                        return;
                    }
                    if (!saving) {
                        // Starts a save only when none is in progress.
                        save();
                    }
                    break;
            }
        }
    }

    /**
     * 存档
     */
    public final void save() {
        // Sets saving and repaints synchronously before the blocking writes, so "正在保存" is on
        // screen while they run.
        saving = true;
        repaint();
        serviceRepaints();
        try {
            hero.saveHero();
            map.saveMap();
            Npc.saveNpcEvent();
            TaskManager.saveState();
            // Stores script registers 19, 15, 16, 17 and 18 in that order. load puts entries 1-4
            // back into registers 15-18.
            int[] temp = new int[5];
            temp[0] = this.script.registers[19];
            temp[1] = this.script.registers[15];
            temp[2] = this.script.registers[16];
            temp[3] = this.script.registers[17];
            temp[4] = this.script.registers[18];
            Tool.writeData(MainCanvas.patch, temp);
            iSaveOk = true;
        } catch (Exception ex) {
            // On any failure both flags are cleared, so the overlay disappears and saving can be
            // tried again.
            iSaveOk = false;
            saving = false;
            ex.printStackTrace();
        }
    }
//********************************技能画面*****************************************************************************
    /**
     * 开始技能页面，状态为指定传入状态
     *
     * @param returnState
     */
    public void startMagic(int returnState) {
        this.returnState = returnState;
        // New image cache, one entry per magic animation; it is discarded when the screen closes.
        Magic.images = new Image[Magic.ani.length];
        this.boxx = screenWidth - 121 >> 1;
        this.boxH = 18 * boxLine + (boxLine - 1) * 4 + 15;
        this.boxy = screenHeight - 21 - boxH;
        this.rectPosx = this.boxx;
        //---------------------初始物品画面-------------------------------------
        getPackageImage();
        opBoxCurrenLine = 0;
        // A fixed 15 cells, a 5x3 grid that fits the three visible rows without scrolling.
        maxOperateIndex = 15;
        goodsList = new int[maxOperateIndex];
        // -1 marks an empty cell here, because this screen stores magic indices rather than packed
        // items.
        for (int i = 0; i < goodsList.length; i++) {
            goodsList[i] = -1;
        }
        goodDes = new String[maxOperateIndex][];
        opBoxIndex = 0;
        addGoodIndex = 0;
        // Each nonzero magicList entry gets the next cell with its magic index. Its description is
        // wrapped to screenWidth - boxx - 20, which is 161 px.
        for (int i = 0; i < hero.magicList.length; i++) {
            if (hero.magicList[i] != 0) {
                goodsList[addGoodIndex] = i;
                goodDes[addGoodIndex++] = Tool.cutString(sysFont, Magic.getDesc(i), this.screenWidth - this.boxx - 20);
            }
        }

        changerGameState(GS_H_MAGIC);

    }
    /**
     * 绘制人物技能画面，还在用包裹画面图片
     *
     * @param g
     */
    public void paintMagicList(Graphics g) {
        this.drawRect(g, 0, 0, screenWidth, screenHeight);
        this.drawRect(g, boxx, boxy, 121, boxH);
        g.setColor(0xffffff);
        g.drawImage(rectImage, rectPosx, rectPosy, 0);
        int selectRectX;
        int selectRectY;
        // ----------------画选择框------------------------------------
        selectRectY = (opBoxIndex / 5 - opBoxCurrenLine) * 22 + boxy + 8;
        selectRectX = (opBoxIndex % 5) * 22 + boxx + 7;
        // The detail panel shows icon, name and description only for a filled cell.
        if (goodsList[opBoxIndex] != -1) {

            g.drawImage(Magic.getImage(goodsList[opBoxIndex]), rectPosx + 9, rectPosy + 9, Graphics.HCENTER | Graphics.VCENTER);
            //画左边名字
            g.drawString(Magic.name[goodsList[opBoxIndex]], rectPosx + 20, rectPosy + 18 - (wordHeight - 2), 0);
        //画左边介绍
            for (int m = 0; m < goodDes[opBoxIndex].length; m++) {
                g.drawString(goodDes[opBoxIndex][m], rectPosx, rectPosy + 22 + m * wordHeight, 0);
            }
        }
//---------------------画包裹----------------------------------------------
        int m = opBoxCurrenLine * 5;
        for (int i = 0; i < boxLine * 5 && m < this.maxOperateIndex; m++, i++) {
            int ty = (m / 5 - opBoxCurrenLine) * 22 + boxy + 8;
            int tx = (m % 5) * 22 + boxx + 7;

            g.drawImage(rectImage, tx, ty, 0);
            if (goodsList[m] != -1) {
                g.drawImage(Magic.getImage(goodsList[m]), tx + 9, ty + 9, Graphics.HCENTER | Graphics.VCENTER);
            }
        }//--------------------------------
        g.drawImage(selectRectImage, selectRectX, selectRectY, 0);
//--------------------按键控制--------------------------------------------
        if (this.returnState == GS_PAUSE) {
            drawButton(g, "", "返回");
        }else
        {
            drawButton(g, "使用", "返回");
        }
        // When fight.isNotMagic is set, a black panel three lines high covers the bottom, showing
        // the fee from GameMIDlet.sms.getFee(110), with a confirm button.
        if(fight!=null && fight.isNotMagic)
        {
            g.setClip(0,0,screenWidth,screenHeight);
            g.setColor(0x0);
            g.fillRect(0,screenHeight-sysFont.getHeight()*3,screenWidth,sysFont.getHeight()*3);
            g.setColor(0xffffff);
            g.drawString(GameMIDlet.sms.getFee(110)+"元立刻回复法力",5,screenHeight-sysFont.getHeight()*3+3,0);
            drawButton(g,"确定",null);            
        }
    }//----------------------------------------------------------------------

    /*
     * 技能列表事件处理
     */

    public void frameMagicList() {
        // While the restore panel is showing it takes all input: the left soft key sends, the
        // right soft key closes.
        if(fight!=null && fight.isNotMagic)
        {
            if (testKeyDown(KEYS_SOFT_LEFT) ) {
                // startSend opens the sending box before the send. The boolean result then picks
                // the message, and on success heroCurrValue[4] is set to heroCurrValue[5].
                startSend();
                if(GameMIDlet.sms.send(110,1,true))
                {
                    sendResult(true,0);
                    hero.heroCurrValue[4]=hero.heroCurrValue[5];
                }
                else
                    sendResult(false,0);
                fight.isNotMagic=false;
            }else if (testKeyDown(KEYS_SOFT_RIGHT)) {
                fight.isNotMagic=false;
            }
            return;
        }
        // Closing drops the lists and image cache and returns to returnState.
        if (this.testKeyDown(KEYS_SOFT_RIGHT)) {
            changerGameState(this.returnState);
            goodsList = null;
            goodDes = null;
            Magic.images = null;
            this.opBodyIndex = 0;
            System.gc();
        } else if (this.testKeyDown(KEYS_UP)) {
            if (opBoxIndex - 5 >= 0) {
                opBoxIndex -= 5;
            }
        } else if (this.testKeyDown(KEYS_DOWN)) {
            if (opBoxIndex + 5 < this.maxOperateIndex) {
                opBoxIndex += 5;
            }
        } else if (this.testKeyDown(KEYS_RIGHT)) {
            if (opBoxIndex + 1 < this.maxOperateIndex) {
                opBoxIndex += 1;
            }
        } else if (this.testKeyDown(KEYS_LEFT)) {
            if (opBoxIndex - 1 >= 0) {
                opBoxIndex -= 1;
            }
        } else if (testKeyDown(KEYS_6)) {
            opBoxIndex = ((opBoxIndex + 5) / 5) * 5 - 1;
            if (opBoxIndex > this.maxOperateIndex - 1) {
                opBoxIndex = this.maxOperateIndex - 1;
            }
        } else if (this.testKeyDown(KEYS_4)) {
            opBoxIndex = (opBoxIndex / 5) * 5;
        } else if (this.returnState == GS_FIGHT && this.testKeyDown(KEYS_SOFT_LEFT) || this.testKeyDown(KEYS_FIRE)) {
            int id;
            if (goodsList[opBoxIndex] == -1) {
                return;
            }
            // Each magic names up to two costs by attribute name. A name that Hero.getIdFromName
            // resolves must not exceed the hero's current value, or a "不够" notice is shown.
            if ((id = Hero.getIdFromName(Magic.firstName[goodsList[opBoxIndex]])) != -1) {
                if (hero.heroCurrValue[id] < Magic.firstNum[goodsList[opBoxIndex]]) {
                    messageBox(Magic.firstName[goodsList[opBoxIndex]] + "不够!", 1);
// Only the first cost sets showmagic, so only that refusal leads to the restore panel once the
// notice is closed.
this.showmagic=true;
                    return;
                }
            }
            if ((id = Hero.getIdFromName(Magic.secondName[goodsList[opBoxIndex]])) != -1) {
                if (hero.heroCurrValue[id] < Magic.secondNum[goodsList[opBoxIndex]]) {
                    messageBox(Magic.secondName[goodsList[opBoxIndex]] + "不够!", 1);
                    return;
                }
            }
            // The cast happens only inside a fight. The magic index is read before goodsList is
            // cleared.
            if (goodsList[opBoxIndex] != -1 && fight != null) {
                changerGameState(this.returnState);
                goodDes = null;
                Magic.images = null;
                this.opBodyIndex = 0;
                fight.useMagic(this.goodsList[opBoxIndex]);
                goodsList = null;
            }
        }
        // Same scroll rule as the inventory, with a 3-row limit. With boxLine 3 the first line is
        // always 0.
        int line = opBoxIndex / 5 - 1;
        if (line < 0) {
            line = 0;
        } else if (line + boxLine > 3) {
            line = 3 - boxLine;
        }
        this.opBoxCurrenLine = line;

    }




//****************************主绘图和帧刷新********************************************
    /*
     * 由子类实现的绘图，用于其他状态
     */
    public abstract void drawAll(Graphics g);

/**
 * 由子类实现的帧刷新，用于其他状态
 */
    public abstract void gameRun();

    /*
     * 驱动游戏系统并控制刷帧率
     */
    public final void run() {
        long time;
        // Each pass of this loop is one frame. Setting isExitGame ends the loop and the
        // application.
        while (!isExitGame) {
            time = System.currentTimeMillis();
            // While paused or while paint is running, the loop skips straight to its next pass
            // without sleeping, so no frame work happens.
            if (isPause || !isPaintOver) {
                continue;   //这样就可以让所有画面不动
            }
            // systemTime counts frames, not milliseconds.
            this.systemTime++;
            // Takes the key snapshot once, before any frame method reads it.
            getKey();   //更新键，如果暂停就没什么用了
            //------------------------将非严格环境消息分开-------------------------------------------------------
            if (isShowMessageBox) {
                frameMessageBox();
            } else if (isShowSelect) {
                frameSelect();
            } else if (isShowPlayAni) {
                framePlayAni();
            } else {
                try {
                    switch (GameState) {
                        case GS_LOGO:
                            // Plays logo action 0 once and moves to the cover when it ends.
                            logoAni.playAction(0, 1);
                            if (logoAni.isEnd(0)) {
                                exitLogo();
                            }
                            break;
                        case GS_FACE:
                            // Any key on the cover opens the main menu as a fresh start.
                            if (this.isPressAnyKey()) {
                                showMenu(false);
                            }
                            break;

                        case GS_MENU:
                            frameMenu();
                            break;
                        case GS_PLAY:
//---------------------------------------信息显示-------------------------------------------
                            if (showinfo) {
                                if (isPressAnyKey()) {
                                    instance.GameState = 152;
                                    infoheight = 0;
                                } else {
                                       infoheight++;
                                    if (infoheight > info.length * GameSystem.sysFont.getHeight() + inforect[1] + inforect[3]) {
                                        instance.GameState = 152;
                                        infoheight = 0;
                                    }
                                }
                                break;
                            }
//-------------------------------------------------------------------------------------

                            if (!isWindowFinished) {
                                // While the bars animate, sprites are only re-sorted, not moved.
                                frameWindow();
                                sortMoveable();
                                break;
                            } else {
                                if (isShowDialog) {
                                    // An open dialog pauses sprite updates, so the scene stays
                                    // still while text is shown.
                                    frameDialog();
                                } else {
                                    // Sorting before the update loop keeps the draw order matched
                                    // to current positions.
                                    sortMoveable();
                                    paintindex = 0;
                                    while (paintindex < moveables.size()) {
                                        Moveable mov = (Moveable) moveables.elementAt(paintindex);
                                        // frameMoveable and sen are called on each sprite in draw
                                        // order; the loop re-reads size each pass, so entries
                                        // added during it are also processed.
                                        mov.frameMoveable();
                                        mov.sen();
                                        paintindex++;
                                    }
                                    // Script register 5 nonzero calls the private addMonster each
                                    // frame.
                                    if (this.script.registers[5] != 0) {
                                        this.addMonster();

                                    }


                                }
                                if (showMapNameTime != -1) {
                                    // Hides the map name 5 seconds after load set the time.
                                    if (System.currentTimeMillis() - showMapNameTime >= 5000) {
                                        showMapNameTime = -1;
                                    }
                                }
                            }
                            // The script steps on every play frame after the info check, including
                            // frames spent on the bars or a dialog.
                            this.script.step();

                            break;

                        case GS_PAUSE:
                            this.framePause();
                            break;
                        case GS_SET:
                            frameSet();
                            break;
                        case GS_HELP:
                            frameHelp();
                            break;
                        case GS_LOAD:
                            frameLoad();
                            // While loading, the script steps until loading reports done.
                            if (!isLoadOK) {
                                script.step();
                            }
                            break;
                        case GS_HEROSTATE:
                            this.frameHeroState();
                            break;
                        case GS_SHOWINFO:
                            this.frameShowInfo();
                            break;
                        case GS_SHOWTITLE:
                            this.frameTitle();
                            break;
                        case GS_H_PACKAGE:
                        case GS_H_EQU:
                        case GS_BUY:
                        case GS_SELL:
                            framePackage();
                            break;
                        case GS_H_MAGIC:
                            frameMagicList();
                            break;
                        case GS_FIGHT:
                            if (fight != null) {
                                fight.frameFight();
                            }
                            break;
                        case GS_IMAGE:
                            this.frameImageInfo();
                            break;
                        default:
                            // States outside the built-in set are handled by the subclass.
                            gameRun();   //由外部重写
                            break;
                    }
                } catch (Exception e) {
                    // An exception from a frame method is printed, and the loop still repaints and
                    // keeps running.
                    e.printStackTrace();
                }
            }
            // serviceRepaints blocks until paint finishes, so the frame time below includes
            // drawing.
            repaint();
            serviceRepaints();
            time = System.currentTimeMillis() - time;
            // With under 1 KB of free memory the loop requests a collection and yields.
            if (Runtime.getRuntime().freeMemory() < 1024) {
                System.gc();
                Thread.yield();
            }
            // Sleeps the rest of the 50 ms frame: a frame that took 30 ms sleeps 20 ms, and one
            // over 50 ms does not sleep.
            if (time < frameTime) {
                myWait(frameTime - time);
            }
        }
        // Reached only after isExitGame stops the loop.
        midlet.notifyDestroyed();
    }

//***********************窗口模式*********************************************************************************************************************************************************************************************
    /*
     * 用窗口效果打开
     */
    public final void openWindow() {
        // Enters play with both bars at half the screen height (160 px). Shrinking by 13 px per
        // frame, the view is open after 13 frames.
        changerGameState(GS_PLAY);
        isOpen = true;
        windowHeight = screenHeight >> 1;
        isWindowFinished = false;
    }
    /**
     * 用窗口效果关闭窗口，action表示关闭后情况加载状态，由己定义 1表示暂停，2表示主菜单,3表示读新取值
     *
     * @param action
     */
    public final void closeWindow(int action) {
        // Does not change the state. GS_PLAY keeps running frameWindow, growing the bars from 0
        // until they meet, and then windowAction runs.
        isOpen = false;
        windowHeight = 0;
        isWindowFinished = false;
        windowAction = action;
    }
    /*
     * 帧刷新帧跟踪效果
     */
    private final void frameWindow() {
        if (isOpen) {
            // Opening is complete once the bars reach 0. Keys are cleared so presses made during
            // the animation are dropped, and the play music starts if enabled.
            if (windowHeight <= 0) {
                isWindowFinished = true;
                clearKey();
                if (backSound) {
                    MusicPlayer.playMusic(MusicPlayer.MUSIC_PLAY);
                }
            } else {
                windowHeight -= 13;
            }
        } else {
            // Closing is complete once each bar covers half the screen.
            if (windowHeight >= (screenHeight >> 1)) {
                isWindowFinished = true;
                clearKey();
            } else {
                windowHeight += 13;
            }
        }
//--------------------------到达行动--------------------------------
        if (isWindowFinished && !isOpen) {
            if (windowAction == 1) {
                startPause();
                return;
            } else if (windowAction == 2) {
                showMenu(true);
                return;
            } else if (windowAction == 3) {
                // isLoadmap tells load to keep the hero as is and only reload the map and
                // positions.
                isLoadmap = true;
                changerGameState(GS_LOAD);
                (new GameLoader(this)).start();
            }
        }
    }

    public void startPause() {
        changerGameState(GS_PAUSE);
    }
    /**
     * 画框画面，主要用来效果，没干涉作用
     *
     * @param g
     */
    private final void drawWindow(Graphics g) {
        // Two black bars, one growing down from the top and one up from the bottom.
        g.setGrayScale(0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.fillRect(0, 0, screenWidth, windowHeight);
        g.fillRect(0, screenHeight - windowHeight, screenWidth, windowHeight);
    }

//********************************************************************************
    /*
     * 等待一段时间
     *
     */
    private void myWait(long waitTime) {
        // An interrupted sleep simply ends early.
        try {
            Thread.sleep(waitTime);
        } catch (Exception e) {
        }
    }

    public final void load() {
        // Clears sprites, the plant cell table and script register 10 before loading anything.
        moveables.removeAllElements();
        Plant.cellTable.clear();
        instance.script.registers[10] = 0;
        System.gc();
        if (map == null) {
            map = new Map();
        }
        // loadCount moves through 1, 4, 5, 6, 7, 9 and 10, with 50 ms waits between steps so
        // paintLoad can show the bar advancing.
        loadCount = 1;
        myWait(50);
        if (!isLoadmap) {
            // Map changes skip this block. A new game resets the hero, script registers 11 and 12,
            // the dialog, NPC events and task flags. Continue restores the saved data instead.
            if (isNewGame) {
                if (hero == null) {
                    hero = new Player();
                }
                this.hero.newGame();
                script.registers[12] = 0;
                script.registers[11] = 0;
                isShowDialog = false;
                // Restores the starting map and positions saved by iniGameState.
                System.arraycopy(backLoadValue, 0, loadValue, 0, backLoadValue.length);
                Npc.npcEvent = new byte[Npc.npcAniName.length];
                for (int i = 0; i < TaskManager.taskFlags.length; i++) {
                    TaskManager.taskFlags[i] = 0;
                }
            } else {
                if (hero == null) {
                    hero = new Player();
                }
                // Any exception while restoring falls back to a fresh hero, registers and NPC
                // events, so continue still reaches a playable state.
                try {
                    hero.restoreHero();
                    map.restoreMap();
                    Npc.restoreNpcEvent();
                    TaskManager.restoreState();
                    int[] temp = Tool.readData(MainCanvas.patch);
                    // Copies entries 1-4 of the saved array into script registers 15-18. When
                    // readData returns null they keep their current values.
                    if (temp != null) {
                        this.instance.script.registers[15] = temp[1];
                        this.instance.script.registers[16] = temp[2];
                        this.instance.script.registers[17] = temp[3];
                        this.instance.script.registers[18] = temp[4];
                    }
                } catch (Exception ex) {
                    this.hero.newGame();
                    script.registers[12] = 0;
                    script.registers[11] = 0;
                    isShowDialog = false;
                    Npc.npcEvent = new byte[Npc.npcAniName.length];
                }
                // Called on both the restore path and the fallback path.
                this.hero.getBaseValues();
            }
        }
        loadCount = 4;
        myWait(50);
        // Clears the list again so the hero is its only element before the map load adds anything
        // else.
        moveables.removeAllElements();
        System.gc();
        moveables.addElement(hero);
        loadCount = 5;
        myWait(50);
        // Places the hero using loadValue[3..5], so changeMap and the new-game reset must both
        // fill loadValue before loading.
        hero.initPos(loadValue[3], loadValue[4], loadValue[5]);
        loadCount = 6;

        loadCount = 7;
        myWait(50);
        map.loadMap(loadValue[0]);
        loadCount = 9;
        myWait(50);
        // The viewport is set after loadMap, so values from loadValue replace whatever loadMap
        // leaves.
        map.viewportX = loadValue[1];
        loadCount = 10;
        map.viewportY = loadValue[2];
        // Allows the menu to start another loader.
        newGameing = false;
        // Shows the map name for the next 5 seconds.
        showMapNameTime = System.currentTimeMillis();
        initMusic();
        // Register 11 is cleared last, so the map and sprites are drawn once play starts.
        script.registers[11] = 0;
    }

    public abstract void initMusic();

    public void releaseMenu() {
        // Called before the menu leaves for a load or a resume; it only requests a collection
        // here.
        System.gc();

    }
//*****************************帮助适用项都是将另外数据输出*****************************************************************************

    public void paintHelp(Graphics g) {
        drawRect(g, 0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        if (helpTile != null) {
            g.drawString(helpTile, screenWidth >> 1, titleY, Graphics.BASELINE | Graphics.HCENTER);
        }
        g.setColor(0xff, 0xff, 0xff);
        // Draws the ten lines of the current page starting at helpPageIndex * 10, spaced 15 px
        // apart from y = 35.
        int s = helpPageIndex * this.linePrePage;
        for (int i = 0; i < this.linePrePage && s + i < this.helpContext.length; i++) {
            g.drawString(helpContext[s + i], 15, 35 + 15 * i, 0);
        }
        // The right button shows "page/total", e.g. "2/3" on the second of three pages.
        drawButton(g, "确定", (helpPageIndex + 1) + "/" + (pageTotal + 1));
    }

    public void frameHelp() {
        // Down and up change the page and stop at the first and last pages instead of wrapping.
        if (testKeyDown(KEYS_DOWN)) {
            helpPageIndex++;
            if (helpPageIndex >= pageTotal + 1) {
                helpPageIndex = pageTotal;
            }
        } else if (testKeyDown(KEYS_UP)) {
            helpPageIndex--;
            if (helpPageIndex <= 0) {
                helpPageIndex = 0;
            }
        } else if (testKeyDown(KEYS_FIRE) || testKeyDown(KEYS_SOFT_LEFT)) {
            // Leaving returns to returnState and resumes a script that may be waiting on this
            // screen.
            changerGameState(returnState);
            helpContext = null;
            helpPageIndex = 0;
            this.script.waiting = false;
            System.gc();
        }
    }

    private void sortMoveable() {
        int len = moveables.size();
        if (len == 0) {
            return;
        }
        // Copies the Vector into an array, sorts it by posy from high to low, then adds it back
        // reversed, so the list ends up lowest posy first.
        moveSort = new Moveable[len];
        moveables.copyInto(moveSort);
        quickSort(0, len - 1);
        moveables.removeAllElements();
        for (int i = moveSort.length - 1; i >= 0; i--) {
            moveables.addElement(moveSort[i]);
        }
        moveSort = null;
    }
    /**
     * 快速排序，按posy从大到小
     *
     * @param first
     * @param last
     */
    private void quickSort(int first, int last) {
        int low, high;
        int middle;
        low = first;
        high = last;
        // Sort with the first element's posy as pivot: the scans stop at elements not on their
        // side, swap them and move inward. The two ranges are then sorted recursively.
        middle = moveSort[low].posy;
        while (low < high) {
            while (moveSort[low].posy > middle) {
                low++;
            }
            while (moveSort[high].posy < middle) {
                high--;
            }
            if (low <= high) {
                Moveable temp = moveSort[low];
                moveSort[low] = moveSort[high];
                moveSort[high] = temp;
                low++;
                high--;
            }
        }
        if (high > first) {
            quickSort(first, high);
        }
        if (low < last) {
            quickSort(low, last);
        }
    }

    public void paintHeroState(Graphics g) {
        brushScreen(0, g);
        drawRect(g, 0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("状态", screenWidth >> 1, titleY, Graphics.BASELINE | Graphics.HCENTER);
        StringBuffer content;
        for (int i = 0; i < heroShowAtt.length; i++) {
            content = new StringBuffer(Hero.attName[heroShowAtt[i]]);
            content.append(':');
            content.append(hero.heroCurrValue[heroShowAtt[i]]);
            // HP and MP show their maximum after a slash, and EXP shows needExp.
            if (heroShowAtt[i] == Hero.HP) {
                content.append("/" + hero.heroCurrValue[Hero.MAXHP]);
            } else if (heroShowAtt[i] == Hero.MP) {
                content.append("/" + hero.heroCurrValue[Hero.MAXMP]);
            } else if (heroShowAtt[i] == Hero.EXP) {
                content.append("/" + this.needExp);
            }
            // Entries 0-7 form the left column from y = 30. Entry 8 starts the right column at the
            // top, because 8 % 8 is 0.
            g.drawString(content.toString(), (i >= 8) ? (screenWidth >> 1) + 20 : 20, 30 + (i % 8) * wordHeight, 0);
        }
        drawButton(g, "确定", "");
    }

    public void frameHeroState() {
        // Fire or the left soft key returns to pause.
        if (testKeyDown(KEYS_SOFT_LEFT) || testKeyDown(KEYS_FIRE)) {
            this.changerGameState(GS_PAUSE);
        }
    }
//***********************************效果显示*****************************************************************************************

    /*
     * 显示文字
     */
    public final void showInfo(String context, int returnState, boolean skip) {
        // Shares helpContext with help; the text scrolls up from near the bottom of the screen.
        this.returnState = returnState;
        this.skip = skip;
        helpContext = Tool.cutString(sysFont, context, rowStringWidth);
        // Starts at y = 300 and ends at 20 - lines * wordHeight. With 10 lines at 14 px that is
        // -120, about 420 frames.
        showInfoStarty = screenHeight - 20;
        showInfoEndy = -(helpContext.length * wordHeight) + 20;
        changerGameState(GS_SHOWINFO);
    }

    public void paintShowInfo(Graphics g) {
        brushScreen(0, g);
        g.setColor(0xffffff);
        // Clipped to the band between 20 px margins at top and bottom, so lines fade in and out at
        // those edges.
        g.setClip(0, 20, screenWidth, screenHeight - 40);
        for (int i = 0; i < helpContext.length; i++) {
            g.drawString(helpContext[i], 15, showInfoStarty + i * wordHeight, 0);
        }
        if (skip) {
            g.setClip(0, screenHeight - 20, screenWidth, 20);
            drawButton(g, "跳过", "");
        }

    }

    public void frameShowInfo() {
        // The post-decrement compares the old value and then moves up one pixel. The left soft key
        // ends the screen early only when skip is set.
        if (showInfoStarty-- <= showInfoEndy || (skip && testKeyDown(KEYS_SOFT_LEFT))) {
            changerGameState(returnState);
            script.waiting = false;
        }

    }

    /**
     * Draws nothing here; subclasses can override it for the image screen.
     */
    public void paintImageInfo(Graphics g) {
    }

    public void frameImageInfo() {
        // Moves the image up 1 px per frame and returns once infoImagePos reaches minus the image
        // height.
        infoImagePos--;
        if (infoImagePos <= -infoWordImage.getHeight()) {
            this.changerGameState(returnState);
            script.waiting = false;
        }
    }

    public final void showTitle(String titles, int returnState) {
        this.returnState = returnState;
        helpContext = Tool.cutString(sysFont, titles, rowStringWidth);
        // Centres the block of title lines vertically: (screenHeight - lines * wordHeight) / 2.
        this.showInfoStarty = (screenHeight - helpContext.length * wordHeight) >> 1;
        this.titleSystem = System.currentTimeMillis();
        changerGameState(GS_SHOWTITLE);
    }

    public void paintTitles(Graphics g) {
        brushScreen(0, g);
        g.setColor(0xffffff);
        for (int i = 0; i < helpContext.length; i++) {
            g.drawString(helpContext[i], screenWidth >> 1, showInfoStarty + i * wordHeight, Graphics.BASELINE | Graphics.HCENTER);
        }

    }

    public void frameTitle() {
        // Leaves after 3 seconds and resumes the script.
        if (System.currentTimeMillis() - titleSystem > 3000) {
            script.waiting = false;
            this.changerGameState(returnState);
        }
    }
//*******************************系统控制类脚本*************************************************************************************************

    /**
     * 脚本换地图使用,就是封装下调用方法,放在这里方便
     *
     * @param newMap
     * @param viewportx
     * @param viewporty
     * @param heroPosx
     * @param heroPosy
     * @param heroDec
     */
    public final synchronized void changeMap(int newMap, int viewportx, int viewporty, int heroPosx, int heroPosy, int heroDec) {
        // The viewport arguments are tiles, stored as pixels by << 4 (×16): 12 becomes 192. Hero
        // position and direction are stored unchanged for initPos.
        loadValue = new int[]{newMap, viewportx << 4, viewporty << 4, heroPosx, heroPosy, heroDec};
        MusicPlayer.stopMusic();
        // The map loads only after the closing bars finish, through windowAction 3.
        closeWindow(3);
    }

    /*
     * 移动NPC
     */
    public final void moveNpc(String name, int mapx, int mapy, int state) {
        // Coordinates are tiles, and positions outside the map are ignored, as are unknown NPC
        // names.
        if (mapx < 0 || mapy < 0 || mapx >= map.mapWidth || mapy >= map.mapHeight) {
            return;
        }
        int npcId = Npc.getIdFromName(name);
        if (npcId < 0 || npcId >= Npc.npcName.length) {
            return;
        }
        Npc npc;
        for (int i = 0; i < moveables.size(); i++) {
            if (moveables.elementAt(i) instanceof Npc) {
                npc = (Npc) moveables.elementAt(i);
                if (npc.ID == npcId) {
                    // Puts back the map cell saved under the NPC, moves it to the new tile's
                    // centre (tile × 16 + 8), saves that cell, and flips its top bit to mark it.
                    map.mapData[npc.posy >> 4][npc.posx >> 4] = npc.bakMapCell;
                    npc.posx = (mapx << 4) + 8;
                    npc.posy = (mapy << 4) + 8;
                    npc.bakMapCell = map.mapData[npc.posy >> 4][npc.posx >> 4];
                    map.mapData[npc.posy >> 4][npc.posx >> 4] = map.mapData[npc.posy >> 4][npc.posx >> 4] ^ 0x80000000; //遮罩一个点
                    return;
                }
            }
        }
    }
 /**
     * 移除NPC
     *
     * @param name
     */
    public final void removeNpc(String name) {
        int npcId = Npc.getIdFromName(name);
        if (npcId < 0 || npcId >= Npc.npcName.length) {
            return;
        }
        Npc npc;
        for (int i = 0; i < moveables.size(); i++) {
            if (moveables.elementAt(i) instanceof Npc) {
                npc = (Npc) moveables.elementAt(i);
                if (npc.ID == npcId) {
                    // The saved cell is restored before removal, so the tile loses the NPC's mark.
                    map.mapData[npc.posy >> 4][npc.posx >> 4] = npc.bakMapCell;
                    npc.removeMe();
                    return;
                }
            }
        }
    }

    /**
     * 移除怪
     *
     * @param name
     */
    public final void removeMonster(String name) {
        int monsterId = Monster.getIdFromName(name);
        if (monsterId < 0 || monsterId >= Monster.monsterName.length) {
            return;
        }
        Monster monster;
        // Acts on every monster with a matching id, not just the first, walking the list from the
        // end.
        for (int i = moveables.size() - 1; i >= 0; i--) {
            if (moveables.elementAt(i) instanceof Monster) {
                monster = (Monster) moveables.elementAt(i);
                if (monster.ID == monsterId) {
                    monster.removeMe();
                }
            }
        }
    }
    /**
     * 移除所有怪
     */
    public final void removeAllMonster() {
        // Calls removeMeAndRelease on every monster in the list, from the end to the front.
        for (int i = moveables.size() - 1; i >= 0; i--) {
            if (moveables.elementAt(i) instanceof Monster) {
                Monster monster = (Monster) moveables.elementAt(i);
                monster.removeMeAndRelease();
            }
        }
    }

    /**
     * @param name
     * @param x
     * @param y
     */
    public final void addMonster(String name, int x, int y) {
        // Only negative coordinates are rejected; the map size is not checked.
        if (x < 0 || y < 0) {
            return;
        }
        Monster mon = Monster.getMonster(name, x, y);
        moveables.addElement(mon);
    }

    public final void changerNpcState(String name, int state) {
        // Sets the state of the first NPC in the list with a matching id.
        int npcId = Npc.getIdFromName(name);
        if (npcId < 0 || npcId >= Npc.npcName.length) {
            return;
        }
        Npc npc;
        for (int i = 0; i < moveables.size(); i++) {
            if (moveables.elementAt(i) instanceof Npc) {
                npc = (Npc) moveables.elementAt(i);
                if (npc.ID == npcId) {
                    npc.state = state;
                    return;
                }
            }
        }
    }
    /*
     * 加Npc
     */

    public final void addNpc(String name, int mapx, int mapy, int initState) {
        if (mapx < 0 || mapy < 0 || mapx >= map.mapWidth || mapy >= map.mapHeight) {
            return;
        }
        Npc npc = Npc.getNPC(name, mapx, mapy, initState);
        // Saves the tile's original value in the NPC, then flips its top bit, the same marking
        // moveNpc and removeNpc use.
        npc.bakMapCell = map.mapData[mapy][mapx];
        map.mapData[mapy][mapx] = map.mapData[mapy][mapx] ^ 0x80000000; //遮罩一个点
        moveables.addElement(npc);
    }
    /*
     * 移动主角
     */

    public final void moveHero(int posx, int posy, int state) {
        hero.initPos(posx, posy, state);
    }
    /**
     * 加怪
     */
    private void addMonster() {
        int count = this.getBugBearNum(-1);
        if (count < this.script.registers[6]) {
            int x, y;
            x = Tool.getRandomIn(4, map.mapWidth - 3);
            y = Tool.getRandomIn(4, map.mapHeight - 3);
            if (map.mapData[y][x] > 0 && (Math.abs((x << 4) - this.hero.posx) <= 16)) {
                Math.abs((y << 4) - hero.posy);
            }
        }

    }

    /**
     * 获得特定ID值怪物数目
     */
    public final int getBugBearNum(int ID) {
        // An ID below 0 counts every Monster in the list; otherwise only monsters with that ID.
        int result = 0;
        for (int i = 0; i < moveables.size(); i++) {
            if (moveables.elementAt(i) instanceof Monster) {
                Monster mon = (Monster) moveables.elementAt(i);
                if (ID < 0) {
                    result++;
                } else {
                    if (mon.ID == ID) {
                        result++;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 画框
     *
     * @param g
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void drawRect(Graphics g, int x, int y, int w, int h) {
        // Draws three border bands in light, mid and dark colours inset 9 px from the corners,
        // fills the inside, then covers the corners with angleImage. The clip is reset before and
        // after.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(248, 188, 64);
        g.drawLine(x + 9, y, x + w - 9, y);
        g.drawLine(x, y + 9, x, y + h - 9);
        g.drawLine(x + w - 1, y + 9, x + w - 1, y + h - 9);
        g.drawLine(x + 9, y + h - 1, x + w - 9, y + h - 1);
        g.setColor(152, 112, 0);
        g.drawRect(x + 9, y + 1, w - 18, 1);
        g.drawRect(x + 1, y + 9, 1, h - 18);
        g.drawRect(x + w - 3, y + 9, 1, h - 18);
        g.drawRect(x + 9, y + h - 3, w - 18, 1);
        g.setColor(0, 0, 0);
        g.drawLine(x + 9, y + 3, x + w - 9, y + 3);
        g.drawLine(x + 3, y + 9, x + 3, y + h - 9);
        g.drawLine(x + w - 4, y + 9, x + w - 4, y + h - 9);
        g.drawLine(x + 9, y + h - 4, x + w - 9, y + h - 4);
        g.setColor(56, 40, 56);
        g.fillRect(x + 4, y + 4, w - 8, h - 8);
        Tool.drawPartImg(g, angleImage, x, y, 0, 0, 9, 9, 0);
        Tool.drawPartImg(g, angleImage, x + w - 9, y, 0, 0, 9, 9, 5);
        Tool.drawPartImg(g, angleImage, x, y + h - 9, 0, 0, 9, 9, 1);
        Tool.drawPartImg(g, angleImage, x + w - 9, y + h - 9, 0, 0, 9, 9, 7);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * 快速启动播放动画，不存贮状态
     */
    public void startPlayAni(int isShowBack_, int playCount_, int ani, String path) {
//载入动画
        playAni = new ActionGroup(path);
//状态
        isShowBack = isShowBack_;
        // Starts the animation without saving the current state. While it plays it takes input and
        // draws over everything.
        playAniIndex = ani;
        playCount = playCount_;
        isShowPlayAni = true;
    }

    /**
     * 绘制播放动画画面
     *
     * @param g
     */
    private final void drawPlayAni(Graphics g) {
        if (isShowBack == 0) { //0表示不画背景 1画背景
            brushScreen(0, g);
        }
        // Draws the action centred on the screen.
        playAni.paintAction(playAniIndex, g, screenWidth >> 1, screenHeight >> 1);
    }

    /**
     * 帧更新
     */
    private final void framePlayAni() {
        playAni.playAction(playAniIndex, playCount);
        // A playCount of -1 ends on any key; any other count ends when the action finishes. Either
        // way the waiting script resumes.
        if (playCount == -1 && isPressAnyKey() || playCount != -1 && playAni.isEnd(playAniIndex)) {
            isShowPlayAni = false;
            script.waiting = false;
        }
    }
    /**
     * 战斗结束
     *
     * @param isEscape
     */
    public final void endFight(boolean isEscape) {
        // Records the fight end time and resumes the script.
        script.waiting = false;
        fightEndTime = System.currentTimeMillis();
        // An escape returns to play with music. Any other end opens the main menu as a fresh
        // start.
        if (isEscape) {
            changerGameState(GS_PLAY);
            if (backSound) {
                MusicPlayer.playMusic(MusicPlayer.MUSIC_PLAY);
            }
        } else {
            showMenu(false);
        }
        // Fight is cleared last, after the state change, so screens that check fight != null stop
        // treating the game as in battle.
        this.fight = null;
        System.gc();
    }

    /**
     * 获得升到该等级所需经验值
     */
    public abstract int getExp(int level);

}
