/*
 * Adds the game-specific screens on top of GameSystem: ore and leather crafting, weapon and armour
 * upgrades, a paged help and payment screen whose text comes from a resource file, an SMS shop,
 * and the title, menu and pause pictures. drawAll paints each extra state and gameRun handles its
 * keys, and both switch on the shared GameState, so moving between screens is done by assigning
 * it. Crafting and upgrades read and change hero.goodsOnBox counts and hero money, and upgrade
 * bonuses are kept as byte lanes inside script registers 15 to 18 through addEffect and getEffect.
 * Crafting layout is built lazily by initHE from drawBack and dropped by releaseHE, while help
 * data comes from first() and is dropped by releasePatch, which resets patch_index to -1.
 */
package unnamed;

import com.evvonix.rpg.Goods;
import com.evvonix.rpg.Hero;
import com.evvonix.rpg.Npc;
import com.evvonix.rpg.Plant;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 实现游戏各个场景的逻辑
 *
 */
public class MainCanvas extends GameSystem {

    /**
     * Set in the constructor so other code can reach the running canvas; drawAll reads screenWidth
     * and screenHeight through it.
     */
    public static MainCanvas instance;//主游戏类的静态引用
    /**
     * screen_w and screen_h are fixed at 240 and 320 and used by the shop, menu, pause and payment
     * screens and by the static toolx and tooly layout, while the crafting screens use
     * instance.screenWidth and screenHeight instead.
     */
    public static int screen_w = 240;//屏幕宽度
    public static int screen_h = 320;//屏幕高度
    public static String patch = "rwuMH";
    /**
     * State codes for this class's own screens, held in GameState. Each family has its own range
     * (100 to 102 ore crafting, 105 to 107 leather crafting, 110 to 113 weapon upgrade, 115 to 118
     * armour upgrade, 150 to 152 payment and shop), and gameRun relies on the order, for example
     * GameState < ARM meaning a crafting state.
     */
    final static int HE = 100;//合成界面
    final static int HESELECTED = 101;//选择了合成材料后的界面
    final static int HEFINISH = 102;//合成完成的界面
    final static int HEP = 105;//皮革合成界面
    final static int HEPSELECTED = 106;//选择了皮革材料后的界面
    final static int HEPFINISH = 107;//皮革合成完成的界面
    final static int ARM = 110;//升级界面
    final static int ARMSELECT = 111;//选择了升级材料后的界面
    final static int ARMFINISH = 112;//升级完成的界面
    final static int ARMCHECK = 113;//确认升级的界面
    final static int ARMP = 115;//护甲升级界面
    final static int ARMPSELECT = 116;//选择了升级材料后的界面
    final static int ARMPFINISH = 117;//升级完成的界面
    final static int ARMPCHECK = 118;//确认升级的界面
    final static int PATCH = 150;//计费说明界面
    final static int PATCHSEND = 151;//短信发送提示界面
    final static int TOOL = 152;//商店界面
    /**
     * True once initHE has built images, prompts and grid layout; drawBack checks it on every
     * paint and releaseHE clears it so the prompts are rebuilt for the next screen family.
     */
    static boolean HE_INIT = false;
    /**
     * Left edge of the shop's icon strip: (240 - 80 - 10) >> 1 = 75 with the default width; the
     * strip box itself is drawn 100 pixels wide.
     */
    static int toolx = (screen_w - 80 - 10) >> 1;
    /**
     * Top of the shop's icon strip, leaving two font heights plus 30 pixels between it and the
     * bottom of the screen.
     */
    static int tooly = screen_h - (sysFont.getHeight() << 1) - 30;
    /**
     * Selected shop offer, 0 to 4; it picks the description text, the cursor position over the
     * icons and the SMS code 105 + tools, and wraps around at both ends.
     */
    static int tools = 0;
    /**
     * Shop images, loaded together on the first paint of the TOOL state and kept afterwards.
     */
    static Image money = null;
    static Image toolbox = null;

    /**
     * Registers the single instance, loads the 12 stored SMS records through Tool.smsLoad, fills
     * loadValue with six fixed numbers, and starts in GS_FACE through iniGameState before setting
     * starting experience 0 and money 200.
     */
    public MainCanvas(MIDlet midlet) {
        instance = this;
        this.midlet = midlet;
        for (int i = 0; i < 12; i++) {
            Tool.smsLoad(i);
        }
        loadValue = new int[6];
        loadValue[0] = 1;
        loadValue[1] = 0;
        loadValue[2] = 0;
        loadValue[3] = 6;
        loadValue[4] = 9;
        loadValue[5] = 2;
        iniGameState(GS_FACE, midlet, SonyE);
        initExp = 0;
        initMoney = 200;
    }

    /**
     * Switches to the help and payment screen: stops music and drops moving objects, plant cells
     * and map buffers to free memory before first() loads the help image and text, then changes
     * state to PATCH.
     */
    public void setPATCH() {
        MusicPlayer.stopMusic();
        moveables.removeAllElements();
        Plant.cellTable.clear();
        map.bufferImg = null;
        map.mapData = null;
        map.imgTile = null;
        first();
        changerGameState(PATCH);
    }

    /**
     * Loads the help picture and the help text. The text is one string whose tokens cut splits
     * apart; the first 13 tokens are numbers that set colours, layout and font size, and the rest
     * become the lines paintFirst shows. An IOException is printed and leaves the fields as they
     * were.
     */
    private void first() {
        try {
            first = Image.createImage("/first.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        DataInputStream iInputStream = new DataInputStream(this.getClass().getResourceAsStream("/first.bin"));
        try {
            // readUTF reads a two-byte length followed by modified UTF-8, so the whole help text
            // is stored as one string in the resource.
            String content = iInputStream.readUTF();
            // cut also fills pages and tabs, so it must run before paintFirst or the PATCH key
            // handling reads them.
            String[] tmp = cut(content);
            int m = 0;
            // Token order: 0 to 2 help text colour, 3 and 4 origin of the first line, 5 line step,
            // 6 font size choice, 7 to 9 colour of the continue label, 10 to 12 colour of its
            // outline.
            rColor = Integer.parseInt(tmp[m++]);
            gColor = Integer.parseInt(tmp[m++]);
            bColor = Integer.parseInt(tmp[m++]);
            startx = Integer.parseInt(tmp[m++]);
            starty = Integer.parseInt(tmp[m++]);
            height = Integer.parseInt(tmp[m++]);
            int c = Integer.parseInt(tmp[m++]);
            r1 = Integer.parseInt(tmp[m++]);
            g1 = Integer.parseInt(tmp[m++]);
            b1 = Integer.parseInt(tmp[m++]);
            r2 = Integer.parseInt(tmp[m++]);
            g2 = Integer.parseInt(tmp[m++]);
            b2 = Integer.parseInt(tmp[m++]);
            // Choice 2 gives MIDP size 0 (medium), 3 gives 16 (large), and any other value gives 8
            // (small), all with the system face and plain style.
            switch (c) {
                case 2:
                    menuF = Font.getFont(0, 0, 0);
                    break;
                case 3:
                    menuF = Font.getFont(0, 0, 16);
                    break;
                default:
                    menuF = Font.getFont(0, 0, 8);
                    break;
            }
            // Width of one full-width character, used by paintFirst to indent tab-marked lines by
            // two characters.
            wordW = menuF.stringWidth("一");
            // Help lines are the tokens after the first 13; with 20 tokens helpContext gets 7
            // entries, tmp[13] to tmp[19].
            helpContext = new String[tmp.length - 13];
            for (int i = 0; i < helpContext.length; i++) {
                helpContext[i] = tmp[i + 13];
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Help lines from the resource, indexed the same way as the entries of pages and tabs.
     */
    public String[] helpContext;
    public int rColor;
    public int gColor;
    public int bColor;
    /**
     * startx and starty place the first line of each page; height is the vertical step between
     * lines.
     */
    public int startx;
    public int starty;
    public int height;
    /**
     * r1, g1, b1 colour the continue label and r2, g2, b2 its outline; any outline component above
     * 255 switches the outline off.
     */
    public int r1;
    public int g1;
    public int b1;
    public int r2;
    public int g2;
    public int b2;
    private Font menuF;
    private int wordW;
    private Image first;
    /**
     * Index into pages of the page on screen; startindex is the helpContext index of its first
     * line.
     */
    private int page;
    /**
     * pages[p] is the helpContext index of the last line on page p; the final entry is negative,
     * which paintFirst treats as running to the end of the text.
     */
    private int[] pages;
    /**
     * helpContext indices of lines that paintFirst indents by two characters.
     */
    private int[] tabs;
    private int startindex = 0;
    /**
     * True while the confirmation prompt is shown; patchGame sets it when not every SMS part was
     * sent, and either answer in gameRun clears it.
     */
    private boolean showSecond = false;

    /**
     * Splits s on '|' into tokens without keeping the separator; '&' and '@' are also dropped and
     * instead record a token index, which has 13 subtracted to become a helpContext index. Text
     * after the last '|' becomes the final token, so n separators give n + 1 tokens.
     */
    public String[] cut(String s) {
        String str = null;
        int num_and = 0;
        int num_at = 0;
        // Up to 10 page marks and 10 tab marks are stored, indexed by the running counts.
        int[] x_and = new int[10];
        int[] x_at = new int[10];
        Vector strs = new Vector();
        StringBuffer strb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            // A separator closes the current token and empties the buffer for the next one.
            if (s.charAt(i) == '|') {
                strs.addElement(strb.toString());
                strb.delete(0, strb.toString().length());
            } else if (s.charAt(i) == '&') {
                x_and[num_and] = strs.size() - 1;
                num_and++;
            } else if (s.charAt(i) == '@') {
                x_at[num_at] = strs.size();
                num_at++;
            } else {
                strb.append(s.charAt(i));
            }
        }
        // Adds the last token, which has no closing separator.
        strs.addElement(strb.toString());
        String[] strChange = new String[strs.size()];
        strs.copyInto(strChange);
        // One more page than there are page marks; the extra entry reads x_and[num_and], which was
        // never written and is 0, giving -13, the negative end marker paintFirst uses for the last
        // page.
        pages = new int[num_and + 1];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = x_and[i] - 13;
        }
        tabs = new int[num_at];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = x_at[i] - 13;
        }
        return strChange;
    }

    /**
     * Draws info in the line colour shifted one pixel left, up, right and down, then in the text
     * colour at the original spot, leaving a one-pixel outline around each glyph; g keeps the text
     * colour afterwards.
     */
    public void drawStringwithline(Graphics g, String info, int x, int y, int anchor,
            int textR, int textG, int textB,
            int lineR, int lineG, int lineB) {
        //画轮廓字
        g.setColor(lineR, lineG, lineB);
        g.drawString(info, x - 1, y, anchor);//左
        g.drawString(info, x, y - 1, anchor);//上
        g.drawString(info, x + 1, y, anchor);//右
        g.drawString(info, x, y + 1, anchor);//下
        g.setColor(textR, textG, textB);
        g.drawString(info, x, y, anchor);//实际字体的颜色
    }

    /**
     * Linear scan of tabs; true when helpContext index i was marked with '@'.
     */
    private boolean checkTabs(int i) {
        for (int j = 0; j < tabs.length; j++) {
            if (i == tabs[j]) {
                return true;
            }
        }
        return false;
    }

    protected void paintFirst(Graphics g) {
        int e;//控制结束
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(first, 0, 0, 0);
        g.setFont(menuF);
        g.setColor(rColor, gColor, bColor);
        int L = helpContext.length;
        // e is exclusive, one past the page's last line.
        if (pages[page] < 0) {
            e = helpContext.length;
        } else {
            e = pages[page] + 1;
        }
        // Row offset is counted from startindex, so every page starts at starty.
        for (int i = startindex; i < e; i++) {
            if (checkTabs(i)) {
                g.drawString(helpContext[i], startx + wordW * 2, starty + height * (i - startindex), 0);
            } else {
                g.drawString(helpContext[i], startx, starty + height * (i - startindex), 0);
            }
        }
        // The outline is drawn only when all three outline components are 255 or less; a value
        // above 255 in the resource selects the plain label.
        if ((r2 <= 255) && (g2 <= 255) && (b2 <= 255)) {
            drawStringwithline(g, "继续", 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM, r1, g1, b1, r2, g2, b2);
        } else {
            g.setColor(r1, g1, b1);
            g.drawString("继续", 0, getHeight(), Graphics.LEFT | Graphics.BOTTOM);
        }

    }

    /**
     * 根据不同的场景状态，画出不同的画面
     *
     * @param g 屏幕图形上下文
     */
    public void drawAll(Graphics g) {
        // i, j and k are reused as loop counters, lengths and result-box coordinates across the
        // cases.
        int i, j, k;
        // Only this class's own states are handled; any other GameState draws nothing here.
        switch (GameState) {
            case HE:
            case HESELECTED:
            case HEFINISH:
                drawBack(g);
                // Ore crafting layout from the top: title, prompt lines, a pair of slots (chosen
                // material and product), a count line, then a grid of he_itemrow by he_itemcol
                // cells inside a rounded frame; sty accumulates the y position through these
                // blocks.
                int sty = 5;//整体起始高度
                g.setClip(0, 0, instance.screenWidth, instance.screenHeight);
                g.setColor(0);
                g.drawString(he_name, (instance.screenWidth >> 1) - (he_name_width >> 1), sty, 0);
                sty += (sysFont.getHeight() << 1);
                // Before a material is picked the select prompt shows, afterwards the confirm
                // prompt.
                j = (he_itemselected == 0) ? he_strselect.length : he_strselected.length;
                for (k = 0; k < j; k++) {
                    if (he_itemselected == 0) {
                        g.drawString(he_strselect[k], he_infoleft, sty + k * sysFont.getHeight(), 0);
                    } else {
                        g.drawString(he_strselected[k], he_infoleft, sty + k * sysFont.getHeight(), 0);
                    }
                }
                sty += (sysFont.getHeight() << 1);
                // The left slot shows the picked material; only cells 0 and 1 have images and the
                // "×5" amount that HESELECTED requires.
                g.drawImage(he_box, he_boxsledx, sty, 0);
                if (he_itemselected > 0) {
                    if (he_itemselect < 2) {
                        g.drawImage(Goods.getImage(he_itemselect), he_boxsledx + (he_boxsledw >> 1), sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    }
                    String value = null;
                    switch (he_itemselect) {
                        case 0:
                        case 1:
                            value = "×5";
                            break;
                        default:
                            value = "";
                    }
                    g.drawString(value, he_boxsledx + he_boxsledw, sty + (sysFont.getHeight() >> 1), 0);
                }
                // The right slot, half a screen further right, shows the product, one goods index
                // above the material: material 0 gives goods 1, material 1 gives goods 2.
                g.drawImage(he_box, he_boxsledx + (instance.screenWidth >> 1), sty, 0);
                if (he_itemselected > 0 && he_itemselect < 2) {
                    g.drawImage(Goods.getImage(he_itemselect + 1), he_boxsledx + (instance.screenWidth >> 1) + (he_boxsledw >> 1),
                            sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
                sty = sty + he_boxsledh + sysFont.getHeight();
                // Count of the material under the cursor, shown only when the hero holds at least
                // one.
                if (he_itemselect == 0 && hero.goodsOnBox[0] > 0) {
                    g.drawString("铁矿石×" + hero.goodsOnBox[0], he_infoleft, sty, 0);
                }
                if (he_itemselect == 1 && hero.goodsOnBox[1] > 0) {
                    g.drawString("精铁矿石×" + hero.goodsOnBox[1], he_infoleft, sty, 0);
                }
                sty += sysFont.getHeight();
                sty += 5;
                g.setColor(0xffffff);
                // The frame starts 4 pixels left of the grid and is 4 pixels wider and taller, so
                // cells begin 4 pixels inside after sty += 4.
                g.drawRoundRect(he_itemleft - 4, sty, he_boxspacew * he_itemcol + 4, he_boxspaceh * he_itemrow + 4, 10, 10);
                sty += 4;
                // m counts cells row by row, so it equals i * he_itemcol + j; only cells 0 and 1
                // get goods images.
                int m = 0;
                for (i = 0; i < he_itemrow; i++) {
                    for (j = 0; j < he_itemcol; j++) {
                        // The cell under the cursor uses the highlight image; the first test is
                        // implied by the second.
                        if (he_itemselect / he_itemcol == i && i * he_itemcol + j == he_itemselect) {
                            g.drawImage(he_sbox, he_itemleft + j * he_boxspacew, sty, 0);
                        } else {
                            g.drawImage(he_box, he_itemleft + j * he_boxspacew, sty, 0);
                        }
                        if (m == 0 && hero.goodsOnBox[0] > 0) {
                            g.drawImage(Goods.getImage(0), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                    sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                        }
                        if (m == 1 && hero.goodsOnBox[1] > 0) {
                            g.drawImage(Goods.getImage(1), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                    sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                        }
                        m++;
                    }
                    sty = sty + he_boxspaceh;
                }
                // Result box: k starts as the 8-pixel padding, i becomes the box x ((screenWidth /
                // 2 - 8) / 2), j its height (lines times font height plus 16), and k is reused as
                // the y that centres it. With width 240, two lines and a 16-pixel font: x 56,
                // height 48, y 160 - 24 = 136.
                if (GameState == HEFINISH) {
                    k = 8;
                    i = ((instance.screenWidth >> 1) - k) >> 1;
                    j = he_strfinish.length * sysFont.getHeight() + (k << 1);
                    k = (instance.screenHeight >> 1) - (j >> 1);
                    drawRect(g, i, k, instance.screenWidth >> 1, j);
                    g.setColor(0xffffff);
                    for (int n = 0; n < he_strfinish.length; n++) {
                        g.drawString(he_strfinish[n], i + 8, k + 8 + n * sysFont.getHeight(), 0);
                    }
                    // Only a confirm label while the result is shown, otherwise confirm and back.
                    instance.drawButton(g, "确定", null);
                } else {
                    instance.drawButton(g, "确定", "返回");
                }
                break;
            // Leather crafting uses the same layout with goods shifted by 3: cells 0 and 1 are
            // goods 3 and 4, the product is one index above, and the amount label is "×10".
            case HEP:
            case HEPSELECTED:
            case HEPFINISH:
                drawBack(g);
                sty = 5;//整体起始高度
                g.setClip(0, 0, instance.screenWidth, instance.screenHeight);
                g.setColor(0);
                g.drawString(he_name, (instance.screenWidth >> 1) - (he_name_width >> 1), sty, 0);
                sty += (sysFont.getHeight() << 1);
                j = (he_itemselected == 0) ? he_strselect.length : he_strselected.length;
                for (k = 0; k < j; k++) {
                    if (he_itemselected == 0) {
                        g.drawString(he_strselect[k], he_infoleft, sty + k * sysFont.getHeight(), 0);
                    } else {
                        g.drawString(he_strselected[k], he_infoleft, sty + k * sysFont.getHeight(), 0);
                    }
                }
                sty += (sysFont.getHeight() << 1);
                g.drawImage(he_box, he_boxsledx, sty, 0);
                if (he_itemselected > 0) {
                    if (he_itemselect < 2) {
                        g.drawImage(Goods.getImage(he_itemselect + 3), he_boxsledx + (he_boxsledw >> 1), sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    }
                    String value = null;
                    switch (he_itemselect) {
                        case 0:
                        case 1:
                            value = "×10";
                            break;
                        default:
                            value = "";
                    }
                    g.drawString(value, he_boxsledx + he_boxsledw, sty + (sysFont.getHeight() >> 1), 0);
                }
                g.drawImage(he_box, he_boxsledx + (instance.screenWidth >> 1), sty, 0);
                if (he_itemselected > 0) {
                    g.drawImage(Goods.getImage(he_itemselect + 4), he_boxsledx + (instance.screenWidth >> 1) + (he_boxsledw >> 1),
                            sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
                sty = sty + he_boxsledh + sysFont.getHeight();
                if (he_itemselect == 0 && hero.goodsOnBox[3] > 0) {
                    g.drawString("毛皮×" + hero.goodsOnBox[3], he_infoleft, sty, 0);
                }
                if (he_itemselect == 1 && hero.goodsOnBox[4] > 0) {
                    g.drawString("皮甲革×" + hero.goodsOnBox[4], he_infoleft, sty, 0);
                }
                sty += sysFont.getHeight();
                sty += 5;
                g.setColor(0xffffff);
                g.drawRoundRect(he_itemleft - 4, sty, he_boxspacew * he_itemcol + 4, he_boxspaceh * he_itemrow + 4, 10, 10);
                sty += 4;
                m = 0;
                for (i = 0; i < he_itemrow; i++) {
                    for (j = 0; j < he_itemcol; j++) {
                        if (he_itemselect / he_itemcol == i && i * he_itemcol + j == he_itemselect) {
                            g.drawImage(he_sbox, he_itemleft + j * he_boxspacew, sty, 0);
                        } else {
                            g.drawImage(he_box, he_itemleft + j * he_boxspacew, sty, 0);
                        }
                        if (m == 0 && hero.goodsOnBox[3] > 0) {
                            g.drawImage(Goods.getImage(3), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                    sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                        }
                        if (m == 1 && hero.goodsOnBox[4] > 0) {
                            g.drawImage(Goods.getImage(4), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                    sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                        }
                        m++;
                    }
                    sty = sty + he_boxspaceh;
                }
                if (GameState == HEPFINISH) {
                    k = 8;
                    i = ((instance.screenWidth >> 1) - k) >> 1;
                    j = he_strfinish.length * sysFont.getHeight() + (k << 1);
                    k = (instance.screenHeight >> 1) - (j >> 1);
                    drawRect(g, i, k, instance.screenWidth >> 1, j);
                    g.setColor(0xffffff);
                    for (int n = 0; n < he_strfinish.length; n++) {
                        g.drawString(he_strfinish[n], i + 8, k + 8 + n * sysFont.getHeight(), 0);
                    }
                    instance.drawButton(g, "确定", null);
                } else {
                    instance.drawButton(g, "确定", "返回");
                }
                break;
            // Weapon upgrade: the first step picks a material (he_itemselected), the second an
            // equipment item from goods 21 to 27 (arm_itemselected), and the check step asks for
            // confirmation; the prompt follows that progress, from he_strselect to he_strselected
            // to arm_strcheck.
            case ARM:
            case ARMSELECT:
            case ARMFINISH:
            case ARMCHECK:
                drawBack(g);
                sty = 5;
                g.setClip(0, 0, instance.screenWidth, instance.screenHeight);
                g.setColor(0);
                g.drawString(arm_name, (instance.screenWidth >> 1) - (he_name_width >> 1), sty, 0);
                sty += (sysFont.getHeight() << 1);
                if (he_itemselected == 0) {
                    j = he_strselect.length;
                } else {
                    if (arm_itemselected == 0) {
                        j = he_strselected.length;
                    } else {
                        j = arm_strcheck.length;
                    }
                }
                for (k = 0; k < j; k++) {
                    if (he_itemselected == 0) {
                        g.drawString(he_strselect[k], he_infoleft, sty + k * sysFont.getHeight(), 0);
                    } else {
                        if (arm_itemselected == 0) {
                            g.drawString(he_strselected[k], he_infoleft, sty + k * sysFont.getHeight(), 0);
                        } else {
                            g.drawString(arm_strcheck[k], he_infoleft, sty + k * sysFont.getHeight(), 0);
                        }
                    }
                }
                sty += (sysFont.getHeight() << 1);
                g.drawImage(he_box, he_boxsledx, sty, 0);
                // The left slot shows the material picked in the first step, goods he_itemselected
                // - 1, with the amount ARMCHECK requires: 5 for material 0 and 10 for materials 1
                // and 2.
                if (he_itemselected > 0) {
                    g.drawImage(Goods.getImage(he_itemselected - 1), he_boxsledx + (he_boxsledw >> 1), sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    String value = null;
                    switch (he_itemselected - 1) {
                        case 0:
                            value = "×5";
                            break;
                        case 1:
                        case 2:
                            value = "×10";
                            break;
                        default:
                            value = "";
                    }
                    g.drawString(value, he_boxsledx + he_boxsledw, sty + (sysFont.getHeight() >> 1), 0);
                }
                g.drawImage(he_box, he_boxsledx + (instance.screenWidth >> 1), sty, 0);
                // Once an item is confirmed, the right slot shows the equipment at the cursor,
                // goods 21 + cursor.
                if (arm_itemselected > 0) {
                    g.drawImage(Goods.getImage(21 + he_itemselect), he_boxsledx + (instance.screenWidth >> 1) + (he_boxsledw >> 1),
                            sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
                sty = sty + he_boxsledh + sysFont.getHeight();
                // The first step shows the count of material cells 0 to 2; the second shows the
                // name and count of equipment cells 0 to 6 until an item is confirmed.
                if (he_itemselected == 0) {
                    if (he_itemselect == 0 && hero.goodsOnBox[0] > 0) {
                        g.drawString("铁矿石" + hero.goodsOnBox[0], he_infoleft, sty, 0);
                    }
                    if (he_itemselect == 1 && hero.goodsOnBox[1] > 0) {
                        g.drawString("精铁矿石×" + hero.goodsOnBox[1], he_infoleft, sty, 0);
                    }
                    if (he_itemselect == 2 && hero.goodsOnBox[2] > 0) {
                        g.drawString("黑铁矿石×" + hero.goodsOnBox[2], he_infoleft, sty, 0);
                    }
                } else {
                    if (arm_itemselected == 0 && he_itemselect < 7 && hero.goodsOnBox[21 + he_itemselect] > 0) {
                        g.drawString(Goods.goods[21 + he_itemselect].goodsName + hero.goodsOnBox[21 + he_itemselect], he_infoleft, sty, 0);
                    }
                }
                sty += sysFont.getHeight();
                sty += 5;
                g.setColor(0xffffff);
                g.drawRoundRect(he_itemleft - 4, sty, he_boxspacew * he_itemcol + 4, he_boxspaceh * he_itemrow + 4, 10, 10);
                sty += 4;
                m = 0;
                for (i = 0; i < he_itemrow; i++) {
                    for (j = 0; j < he_itemcol; j++) {
                        if (he_itemselect / he_itemcol == i && i * he_itemcol + j == he_itemselect) {
                            g.drawImage(he_sbox, he_itemleft + j * he_boxspacew, sty, 0);
                        } else {
                            g.drawImage(he_box, he_itemleft + j * he_boxspacew, sty, 0);
                        }
                        // First-step grid: cells 0 to 2 show goods 0 to 2 and cell 3 shows goods
                        // 4; the second step shows goods 21 + m for cells 0 to 6.
                        if (he_itemselected == 0) {
                            if (m == 0 && hero.goodsOnBox[0] > 0) {
                                g.drawImage(Goods.getImage(0), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                        sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (m == 1 && hero.goodsOnBox[1] > 0) {
                                g.drawImage(Goods.getImage(1), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                        sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (m == 2 && hero.goodsOnBox[2] > 0) {
                                g.drawImage(Goods.getImage(2), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                        sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (m == 3 && hero.goodsOnBox[4] > 0) {
                                g.drawImage(Goods.getImage(4), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                        sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else {
                            if (m < 7 && hero.goodsOnBox[21 + m] > 0) {
                                g.drawImage(Goods.getImage(21 + m), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                        sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        m++;
                    }
                    sty = sty + he_boxspaceh;
                }
                if (GameState == ARMFINISH) {
                    k = 8;
                    i = ((instance.screenWidth >> 1) - k) >> 1;
                    j = he_strfinish.length * sysFont.getHeight() + (k << 1);
                    k = (instance.screenHeight >> 1) - (j >> 1);
                    drawRect(g, i, k, instance.screenWidth >> 1, j);
                    g.setColor(0xffffff);
                    for (int n = 0; n < he_strfinish.length; n++) {
                        g.drawString(he_strfinish[n], i + 8, k + 8 + n * sysFont.getHeight(), 0);
                    }
                    instance.drawButton(g, "确定", null);
                } else {
                    instance.drawButton(g, "确定", "返回");
                }
                break;
            // Armour upgrade mirrors the weapon screens with leather goods 3 to 5 as materials and
            // equipment goods 28 to 34; the left slot image is he_itemselected + 2, so material
            // cell 0 shows goods 3.
            case ARMP:
            case ARMPSELECT:
            case ARMPFINISH:
            case ARMPCHECK:
                drawBack(g);
                sty = 5;
                g.setClip(0, 0, instance.screenWidth, instance.screenHeight);
                g.setColor(0);
                g.drawString(arm_name, (instance.screenWidth >> 1) - (he_name_width >> 1), sty, 0);
                sty += (sysFont.getHeight() << 1);
                if (he_itemselected == 0) {
                    j = he_strselect.length;
                } else {
                    if (arm_itemselected == 0) {
                        j = he_strselected.length;
                    } else {
                        j = arm_strcheck.length;
                    }
                }
                for (k = 0; k < j; k++) {
                    if (he_itemselected == 0) {
                        g.drawString(he_strselect[k], he_infoleft, sty + k * sysFont.getHeight(), 0);
                    } else {
                        if (arm_itemselected == 0) {
                            g.drawString(he_strselected[k], he_infoleft, sty + k * sysFont.getHeight(), 0);
                        } else {
                            g.drawString(arm_strcheck[k], he_infoleft, sty + k * sysFont.getHeight(), 0);
                        }
                    }
                }
                sty += (sysFont.getHeight() << 1);
                g.drawImage(he_box, he_boxsledx, sty, 0);
                if (he_itemselected > 0) {
                    g.drawImage(Goods.getImage(he_itemselected + 2), he_boxsledx + (he_boxsledw >> 1), sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                    String value = null;
                    // The amounts shown, 10 for the first leather and 20 for the other two, match
                    // what ARMPCHECK requires.
                    switch (he_itemselected - 1) {
                        case 0:
                            value = "×10";
                            break;
                        case 1:
                        case 2:
                            value = "×20";
                            break;
                        default:
                            value = "";
                    }
                    g.drawString(value, he_boxsledx + he_boxsledw, sty + (sysFont.getHeight() >> 1), 0);
                }
                g.drawImage(he_box, he_boxsledx + (instance.screenWidth >> 1), sty, 0);
                if (arm_itemselected > 0) {
                    g.drawImage(Goods.getImage(28 + he_itemselect), he_boxsledx + (instance.screenWidth >> 1) + (he_boxsledw >> 1),
                            sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                }
                sty = sty + he_boxsledh + sysFont.getHeight();
                if (he_itemselected == 0) {
                    if (he_itemselect == 0 && hero.goodsOnBox[3] > 0) {
                        g.drawString("毛皮" + hero.goodsOnBox[3], he_infoleft, sty, 0);
                    }
                    if (he_itemselect == 1 && hero.goodsOnBox[4] > 0) {
                        g.drawString("轻皮革×" + hero.goodsOnBox[4], he_infoleft, sty, 0);
                    }
                    if (he_itemselect == 2 && hero.goodsOnBox[5] > 0) {
                        g.drawString("硬甲皮×" + hero.goodsOnBox[5], he_infoleft, sty, 0);
                    }
                } else {
                    if (arm_itemselected == 0 && he_itemselect < 7 && hero.goodsOnBox[28 + he_itemselect] > 0) {
                        g.drawString(Goods.goods[28 + he_itemselect].goodsName + hero.goodsOnBox[28 + he_itemselect], he_infoleft, sty, 0);
                    }
                }
                sty += sysFont.getHeight();
                sty += 5;
                g.setColor(0xffffff);
                g.drawRoundRect(he_itemleft - 4, sty, he_boxspacew * he_itemcol + 4, he_boxspaceh * he_itemrow + 4, 10, 10);
                sty += 4;
                m = 0;
                for (i = 0; i < he_itemrow; i++) {
                    for (j = 0; j < he_itemcol; j++) {
                        if (he_itemselect / he_itemcol == i && i * he_itemcol + j == he_itemselect) {
                            g.drawImage(he_sbox, he_itemleft + j * he_boxspacew, sty, 0);
                        } else {
                            g.drawImage(he_box, he_itemleft + j * he_boxspacew, sty, 0);
                        }
                        if (he_itemselected == 0) {
                            if (m == 0 && hero.goodsOnBox[3] > 0) {
                                g.drawImage(Goods.getImage(3), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                        sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (m == 1 && hero.goodsOnBox[4] > 0) {
                                g.drawImage(Goods.getImage(4), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                        sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (m == 2 && hero.goodsOnBox[5] > 0) {
                                g.drawImage(Goods.getImage(5), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                        sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            }
                        } else {
                            if (m < 7 && hero.goodsOnBox[28 + m] > 0) {
                                g.drawImage(Goods.getImage(28 + m), he_itemleft + j * he_boxspacew + (he_boxsledw >> 1),
                                        sty + (he_boxsledh >> 1), Graphics.HCENTER | Graphics.VCENTER);
                            }
                        }
                        m++;
                    }
                    sty = sty + he_boxspaceh;
                }
                if (GameState == ARMPFINISH) {
                    k = 8;
                    i = ((instance.screenWidth >> 1) - k) >> 1;
                    j = he_strfinish.length * sysFont.getHeight() + (k << 1);
                    k = (instance.screenHeight >> 1) - (j >> 1);
                    drawRect(g, i, k, instance.screenWidth >> 1, j);
                    g.setColor(0xffffff);
                    for (int n = 0; n < he_strfinish.length; n++) {
                        g.drawString(he_strfinish[n], i + 8, k + 8 + n * sysFont.getHeight(), 0);
                    }
                    instance.drawButton(g, "确定", null);
                } else {
                    instance.drawButton(g, "确定", "返回");
                }
                break;
            // While showSecond is set only the confirmation prompt is painted. Otherwise the help
            // pages are painted, unless the payment record already shows the last part sent.
            case PATCH:
                if (showSecond) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    g.drawString("是否放弃使用权？", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
                    drawButton(g, "是", "否");
                    return;
                }
                // A non-zero last entry in Tool.smsData[1] means the last SMS part was recorded;
                // if the NPC found by name has an event below 10, it is raised to 10 and GameState
                // set to 3 without painting.
                if (Tool.smsData[1][Tool.smsData[1].length - 1] != 0) {
                    k = Npc.getIdFromName("瑞克父亲");
                    if (Npc.npcEvent[k] < 10) {
                        Npc.npcEvent[k] = 10;
                        GameState = 3;
                        return;
                    }
                } else {
                    // patch_index is -1 after releasePatch, so the help data is loaded again
                    // before painting.
                    if (patch_index == -1) {
                        first();
                    }
                }
                paintFirst(g);
                break;
            // Progress text built by patchSend, drawn with a 5-pixel margin only while sendtime is
            // non-null.
            case PATCHSEND:
                if (sendtime != null) {
                    int a = 5;
                    g.setClip(0, 0, screen_w, screen_h);
                    g.setColor(0);
                    g.fillRect(0, 0, screen_w, screen_h);
                    g.setColor(0xffffff);
                    for (i = 0; i < sendtime.length; i++) {
                        g.drawString(sendtime[i], 5, a, 0);
                        a += sysFont.getHeight();
                    }
                }
                break;
            // Shop: title, money, the wrapped description of the selected offer, then a strip of
            // five icons in offer order with the cursor frame over icon number tools.
            case TOOL:
                // Both images load on the first paint; a failure is ignored and leaves them null.
                if (money == null) {
                    try {
                        money = Image.createImage("/goods/35.png");
                        toolbox = Image.createImage("/other/rect.png");
                    } catch (Exception ex) {
                    }
                }
                GameSystem.instance.brushScreen(0, g);
                GameSystem.instance.drawRect(g, 0, 0, screen_w, screen_h);
                g.setColor(0xffffff);
                sty = 7;
                g.drawString("商店", (screen_w >> 1), sty + 7 + (sysFont.getHeight() >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                sty += (sysFont.getHeight() + 2);
                String str = "金钱:" + hero.heroCurrValue[17];
                g.drawString("金钱:" + hero.heroCurrValue[17], screen_w - sysFont.stringWidth(str) - 7, sty, 0);
                sty += (sysFont.getHeight() + 2);
                String[] info = null;
                // info stays null for values outside 0 to 4; gameRun keeps tools inside that
                // range.
                switch (tools) {
                    case 0:
                        info = Tool.cutString(sysFont, "获得100金，资费1元/次", screen_w - 20);
                        break;
                    case 1:
                        info = Tool.cutString(sysFont, "获得3个血瓶，资费1元/次", screen_w - 20);
                        break;
                    case 2:
                        info = Tool.cutString(sysFont, "获得3个蓝瓶，资费1元/次", screen_w - 20);
                        break;
                    case 3:
                        info = Tool.cutString(sysFont, "获得5块精铁，资费1元/次", screen_w - 20);
                        break;
                    case 4:
                        info = Tool.cutString(sysFont, "获2张硬皮甲，资费1元/次", screen_w - 20);
                        break;
                }
                for (i = 0; i < info.length; i++) {
                    g.drawString(info[i], 10, sty, 0);
                    sty += sysFont.getHeight();
                }
                // Icons sit 16 pixels apart from toolx + 18: money, goods 12, 15, 1 and 5, the
                // same order as the rewards for offers 0 to 4 in gameRun.
                GameSystem.instance.drawRect(g, toolx, tooly, 100, 30);
                int x = toolx + 18;
                int y = tooly + 15;
                g.drawImage(money, x, y, Graphics.HCENTER | Graphics.VCENTER);
                x += 16;
                g.drawImage(Goods.getImage(12), x, y, Graphics.HCENTER | Graphics.VCENTER);
                x += 16;
                g.drawImage(Goods.getImage(15), x, y, Graphics.HCENTER | Graphics.VCENTER);
                x += 16;
                g.drawImage(Goods.getImage(1), x, y, Graphics.HCENTER | Graphics.VCENTER);
                x += 16;
                g.drawImage(Goods.getImage(5), x, y, Graphics.HCENTER | Graphics.VCENTER);
                x += 16;
                // The cursor frame is placed from tools alone; with toolx 75 and tools 2 it is
                // centred at x 125.
                x = toolx + 18 + 16 * tools;
                g.drawImage(toolbox, x, y, Graphics.HCENTER | Graphics.VCENTER);
                g.setColor(0xffffff);
                GameSystem.instance.drawButton(g, "确定", "返回");
                break;
        }
    }

    /**
     * 实现各个场景下的具体逻辑
     */
    public void gameRun() {
        int j;
        // Each case reads presses with testKeyDown and moves between screens by assigning
        // GameState, which drawAll then paints.
        switch (GameState) {
            case HE:
            case HEP:
            case ARM:
            case ARMSELECT:
            case ARMP:
            case ARMPSELECT:
                // The back key in an equipment-choice step returns to the material step and clears
                // both choices; in any first step it releases the crafting data and returns to
                // GS_PLAY.
                if (testKeyDown(KEYS_SOFT_RIGHT)) {
                    // Among the states handled here this is true only for ARMSELECT and
                    // ARMPSELECT.
                    if (GameState >= ARM && GameState != ARM && GameState != ARMP) {
                        if (GameState == ARMSELECT) {
                            GameState = ARM;
                        } else {
                            GameState = ARMP;
                        }
                        he_itemselected = 0;
                        arm_itemselected = 0;
                    } else {
                        releaseHE();
                        GameState = GS_PLAY;
                    }
                } else if (testKeyDown(KEYS_LEFT)) {
                    // Left and right move one cell, clamped to 0 .. rows * cols - 1 without
                    // wrapping.
                    he_itemselect--;
                    if (he_itemselect < 0) {
                        he_itemselect = 0;
                    }
                } else if (testKeyDown(KEYS_RIGHT)) {
                    he_itemselect++;
                    if (he_itemselect >= he_itemrow * he_itemcol) {
                        he_itemselect = he_itemrow * he_itemcol - 1;
                    }
                } else if (testKeyDown(KEYS_UP)) {
                    // Up and down move a whole row and undo the move if it leaves the grid; with 8
                    // columns and 3 rows, cell 5 stays 5 on up and cell 20 stays 20 on down.
                    he_itemselect -= he_itemcol;
                    if (he_itemselect < 0) {
                        he_itemselect += he_itemcol;
                    }
                } else if (testKeyDown(KEYS_DOWN)) {
                    he_itemselect += he_itemcol;
                    if (he_itemselect >= he_itemrow * he_itemcol) {
                        he_itemselect -= he_itemcol;
                    }
                } else if (testKeyDown(KEYS_FIRE) || testKeyDown(KEYS_SOFT_LEFT)) {
                    // Confirm key: a cell is accepted only if it is in range and the hero holds at
                    // least one of that goods; the choice is stored as cell + 1 so that 0 can mean
                    // nothing chosen.
                    if (GameState < ARM) {
                        // HE uses goods 0 and 1, HEP goods 3 and 4 through the +3 offset.
                        if (he_itemselect < 2 && hero.goodsOnBox[he_itemselect + ((GameState == HE) ? 0 : 3)] > 0) {
                            he_itemselected = he_itemselect + 1;
                            if (GameState == HE) {
                                GameState = HESELECTED;
                            } else {
                                GameState = HEPSELECTED;
                            }
                        }
                    } else if (GameState == ARM) {
                        if (he_itemselect < 3 && hero.goodsOnBox[he_itemselect] > 0) {
                            he_itemselected = he_itemselect + 1;
                            GameState = ARMSELECT;
                        }
                    } else if (GameState == ARMP) {
                        if (he_itemselect < 3 && hero.goodsOnBox[he_itemselect + 3] > 0) {
                            he_itemselected = he_itemselect + 1;
                            GameState = ARMPSELECT;
                        }
                    } else if (GameState == ARMSELECT) {
                        // Weapon equipment is goods 21 + cell for cells 0 to 6, armour equipment
                        // goods 28 + cell below.
                        if (he_itemselect < 7 && hero.goodsOnBox[21 + he_itemselect] > 0) {
                            arm_itemselected = he_itemselect + 1;
                            GameState = ARMCHECK;
                        }
                    } else if (GameState == ARMPSELECT) {
                        if (he_itemselect < 7 && hero.goodsOnBox[28 + he_itemselect] > 0) {
                            arm_itemselected = he_itemselect + 1;
                            GameState = ARMPCHECK;
                        }
                    }
                }
                break;
            // Synthesis costs 20 money whatever the outcome; GameState becomes HEFINISH before the
            // checks, so every outcome, including missing money or materials, shows its message in
            // the result box.
            case HESELECTED:
                if (testKeyDown(KEYS_SOFT_RIGHT)) {
                    GameState = HE;
                    he_itemselected = 0;
                }
                if (testKeyDown(KEYS_SOFT_LEFT) || testKeyDown(KEYS_FIRE)) {
                    GameState = HEFINISH;
                    // Without enough money nothing is taken and the recipe switch is skipped.
                    if (hero.heroCurrValue[Hero.MONEY] < 20) {
                        he_strfinish = null;
                        he_strfinish = Tool.cutString(sysFont, "你没有足够的金币", he_finishwidth - 16);
                        break;
                    }
                    // he_itemselect still holds the material cell, because the cursor cannot move
                    // in HESELECTED.
                    switch (he_itemselect) {
                        case 0:
                            if (hero.goodsOnBox[0] < 5) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你没有足够的矿石", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 20;
                                // Roll from Tool.getRandomIn(0, 100): above 50 succeeds for the
                                // first ore, above 70 for the other recipes here.
                                j = Tool.getRandomIn(0, 100);
                                if (j > 50) {
                                    // Marks that something was made, which HEFINISH uses to
                                    // advance the story event.
                                    he_firstitem = true;
                                    hero.goodsOnBox[0] -= 5;
                                    hero.goodsOnBox[1]++;
                                    // Product counts stop at 99.
                                    if (hero.goodsOnBox[1] > 99) {
                                        hero.goodsOnBox[1] = 99;
                                    }
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你得到了精铁矿石", he_finishwidth - 16);
                                } else {
                                    // A failure costs 2 of the material instead of 5; with 7 ore
                                    // and a failed roll the hero keeps 5 ore and has 20 less
                                    // money.
                                    hero.goodsOnBox[0] -= 2;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "抱歉，失败了，有2块矿石融掉了。", he_finishwidth - 16);
                                }
                            }
                            break;
                        case 1:
                            if (hero.goodsOnBox[1] < 5) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你没有足够的矿石", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 20;
                                j = Tool.getRandomIn(0, 100);
                                if (j > 70) {
                                    hero.goodsOnBox[1] -= 5;
                                    hero.goodsOnBox[2]++;
                                    if (hero.goodsOnBox[2] > 99) {
                                        hero.goodsOnBox[2] = 99;
                                    }
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你得到了黑铁矿石", he_finishwidth - 16);
                                } else {
                                    hero.goodsOnBox[1] -= 2;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "抱歉，失败了，有2块矿石融掉了。", he_finishwidth - 16);
                                }
                            }
                            break;
                        case 2:
                            if (hero.goodsOnBox[3] < 10) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你的皮革数量不够", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 20;
                                j = Tool.getRandomIn(0, 100);
                                if (j > 70) {
                                    hero.goodsOnBox[3] -= 10;
                                    hero.goodsOnBox[4]++;
                                    if (hero.goodsOnBox[4] > 99) {
                                        hero.goodsOnBox[4] = 99;
                                    }
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你得到了轻皮革", he_finishwidth - 16);
                                } else {
                                    hero.goodsOnBox[3] -= 4;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "抱歉，没有成功，损失了4块材料。", he_finishwidth - 16);
                                }
                            }
                            break;
                        case 3:
                            if (hero.goodsOnBox[4] < 10) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你的皮革数量不够", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 20;
                                j = Tool.getRandomIn(0, 100);
                                if (j > 70) {
                                    hero.goodsOnBox[4] -= 10;
                                    hero.goodsOnBox[5]++;
                                    if (hero.goodsOnBox[5] > 99) {
                                        hero.goodsOnBox[5] = 99;
                                    }
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你得到了硬甲皮", he_finishwidth - 16);
                                } else {
                                    hero.goodsOnBox[4] -= 4;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "抱歉，没有成功，损失了4块材料。", he_finishwidth - 16);
                                }
                            }
                            break;
                    }
                }
                break;
            // Confirming the result either advances the story, when something was made and the
            // hero event is 12 or 17, closing the screen and loading the matching script, or
            // returns to the material step with the choice cleared.
            case HEFINISH:
            case HEPFINISH:
                if (testKeyDown(KEYS_SOFT_LEFT) || testKeyDown(KEYS_FIRE)) {
                    if (he_firstitem && hero.heroCurrValue[Hero.EVENT] == 12) {
                        hero.heroCurrValue[Hero.EVENT] = 13;
                        releaseHE();
                        GameState = GS_PLAY;
                        instance.script.load("/npc/h13.scr");
                        break;
                    }
                    if (he_firstitem && hero.heroCurrValue[Hero.EVENT] == 17) {
                        hero.heroCurrValue[Hero.EVENT] = 18;
                        releaseHE();
                        GameState = GS_PLAY;
                        instance.script.load("/npc/h18.scr");
                        break;
                    }
                    if (GameState == HEFINISH) {
                        GameState = HE;
                    } else {
                        GameState = HEP;
                    }
                    he_itemselected = 0;
                }
                break;
            // Leather synthesis: 20 money and 10 of the material; a roll above 70 turns 10 of
            // goods 3 into one goods 4 or 10 of goods 4 into one goods 5, capped at 99, while a
            // failure loses 4.
            case HEPSELECTED:
                if (testKeyDown(KEYS_SOFT_RIGHT)) {
                    GameState = HEP;
                    he_itemselected = 0;
                }
                if (testKeyDown(KEYS_SOFT_LEFT) || testKeyDown(KEYS_FIRE)) {
                    GameState = HEPFINISH;
                    if (hero.heroCurrValue[Hero.MONEY] < 20) {
                        he_strfinish = null;
                        he_strfinish = Tool.cutString(sysFont, "你没有足够的金币", he_finishwidth - 16);
                        break;
                    }
                    switch (he_itemselect) {
                        case 0:
                            if (hero.goodsOnBox[3] < 10) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你的皮革数量不够", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 20;
                                j = Tool.getRandomIn(0, 100);
                                if (j > 70) {
                                    he_firstitem = true;
                                    hero.goodsOnBox[3] -= 10;
                                    hero.goodsOnBox[4]++;
                                    if (hero.goodsOnBox[4] > 99) {
                                        hero.goodsOnBox[4] = 99;
                                    }
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你得到了轻皮革", he_finishwidth - 16);
                                } else {
                                    hero.goodsOnBox[3] -= 4;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "抱歉，没有成功，损失了4块材料。", he_finishwidth - 16);
                                }
                            }
                            break;
                        case 1:
                            if (hero.goodsOnBox[4] < 10) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你的皮革数量不够", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 20;
                                j = Tool.getRandomIn(0, 100);
                                if (j > 70) {
                                    hero.goodsOnBox[4] -= 10;
                                    hero.goodsOnBox[5]++;
                                    if (hero.goodsOnBox[5] > 99) {
                                        hero.goodsOnBox[5] = 99;
                                    }
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你得到了硬甲皮", he_finishwidth - 16);
                                } else {
                                    hero.goodsOnBox[4] -= 4;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "抱歉，没有成功，损失了4块材料。", he_finishwidth - 16);
                                }
                            }
                            break;
                    }
                }
                break;
            // Weapon result: with he_firstitem set and hero event 14, the event becomes 15 and its
            // script loads; otherwise back to ARM with both choices cleared.
            case ARMFINISH:
                if (testKeyDown(KEYS_SOFT_LEFT) || testKeyDown(KEYS_FIRE)) {
                    if (he_firstitem && hero.heroCurrValue[Hero.EVENT] == 14) {
                        hero.heroCurrValue[Hero.EVENT] = 15;
                        releaseHE();
                        GameState = GS_PLAY;
                        instance.script.load("/npc/h15.scr");
                        break;
                    }
                    GameState = ARM;
                    he_itemselected = 0;
                    arm_itemselected = 0;
                }
                break;
            // Armour counterpart of ARMFINISH, moving the event from 19 to 20.
            case ARMPFINISH:
                if (testKeyDown(KEYS_SOFT_LEFT) || testKeyDown(KEYS_FIRE)) {
                    if (he_firstitem && hero.heroCurrValue[Hero.EVENT] == 19) {
                        hero.heroCurrValue[Hero.EVENT] = 20;
                        releaseHE();
                        GameState = GS_PLAY;
                        instance.script.load("/npc/h20.scr");
                        break;
                    }
                    GameState = ARMP;
                    he_itemselected = 0;
                    arm_itemselected = 0;
                }
                break;
            // The back key returns to equipment choice. Confirm charges 50 money, needs 5, 10 or
            // 10 of material 0, 1 or 2, and on success adds 1, 5 or 10 to the chosen item's bonus;
            // a failure loses 3 or 6 of the material.
            case ARMCHECK:
                if (testKeyDown(KEYS_SOFT_RIGHT)) {
                    GameState = ARMSELECT;
                    arm_itemselected = 0;
                }
                if (testKeyDown(KEYS_SOFT_LEFT) || testKeyDown(KEYS_FIRE)) {
                    GameState = ARMFINISH;
                    if (hero.heroCurrValue[Hero.MONEY] < 50) {
                        he_strfinish = null;
                        he_strfinish = Tool.cutString(sysFont, "你没有足够的金币", he_finishwidth - 16);
                        break;
                    }
                    // he_itemselected - 1 is the material picked back in ARM.
                    switch (he_itemselected - 1) {
                        case 0:
                            if (hero.goodsOnBox[0] < 5) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你没有足够的矿石", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 50;
                                j = Tool.getRandomIn(0, 100);
                                // Success thresholds are 20, 50 and 70 for the three materials.
                                if (j > 20) {
                                    he_firstitem = true;
                                    hero.goodsOnBox[0] -= 5;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你的武器攻击加1", he_finishwidth - 16);
                                    // arm_itemselected + 20 equals 21 + the equipment cell, the
                                    // same goods id the grid showed, so addEffect updates that
                                    // item's lane.
                                    addEffect(arm_itemselected + 20, 1);
                                } else {
                                    hero.goodsOnBox[0] -= 3;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "真糟糕，火太大了，损失了3/5的矿石。", he_finishwidth - 16);
                                }
                            }
                            break;
                        case 1:
                            if (hero.goodsOnBox[1] < 10) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你没有足够的矿石", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 50;
                                j = Tool.getRandomIn(0, 100);
                                if (j > 50) {
                                    hero.goodsOnBox[1] -= 10;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你的武器攻击加5", he_finishwidth - 16);
                                    addEffect(arm_itemselected + 20, 5);
                                } else {
                                    hero.goodsOnBox[1] -= 6;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "真糟糕，火太大了，损失了3/5的矿石。", he_finishwidth - 16);
                                }
                            }
                            break;
                        case 2:
                            if (hero.goodsOnBox[2] < 10) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你没有足够的矿石", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 50;
                                j = Tool.getRandomIn(0, 100);
                                if (j > 70) {
                                    hero.goodsOnBox[2] -= 10;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你的武器攻击加10", he_finishwidth - 16);
                                    addEffect(arm_itemselected + 20, 10);
                                } else {
                                    hero.goodsOnBox[2] -= 6;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "真糟糕，火太大了，损失了3/5的矿石。", he_finishwidth - 16);
                                }
                            }
                            break;
                    }
                }
                break;
            // Same flow for armour with leathers 3 to 5: needs 10, 20 and 20, bonuses 1, 5 and 10
            // stored under id arm_itemselected + 27 (goods 28 to 34), failures lose 6, 12 or 12.
            case ARMPCHECK:
                if (testKeyDown(KEYS_SOFT_RIGHT)) {
                    GameState = ARMPSELECT;
                    arm_itemselected = 0;
                }
                if (testKeyDown(KEYS_SOFT_LEFT) || testKeyDown(KEYS_FIRE)) {
                    GameState = ARMPFINISH;
                    if (hero.heroCurrValue[Hero.MONEY] < 50) {
                        he_strfinish = null;
                        he_strfinish = Tool.cutString(sysFont, "你没有足够的金币", he_finishwidth - 16);
                        break;
                    }
                    switch (he_itemselected - 1) {
                        case 0:
                            if (hero.goodsOnBox[3] < 10) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你的皮革数量不够", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 50;
                                j = Tool.getRandomIn(0, 100);
                                if (j > 20) {
                                    he_firstitem = true;
                                    hero.goodsOnBox[3] -= 10;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你的护护甲防御加1", he_finishwidth - 16);
                                    addEffect(arm_itemselected + 27, 1);
                                } else {
                                    hero.goodsOnBox[3] -= 6;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你的材料中有3/5是破碎的，无法用来升级。", he_finishwidth - 16);
                                }
                            }
                            break;
                        case 1:
                            if (hero.goodsOnBox[4] < 20) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你的皮革数量不够", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 50;
                                j = Tool.getRandomIn(0, 100);
                                if (j > 50) {
                                    hero.goodsOnBox[4] -= 20;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你的护甲防御加5", he_finishwidth - 16);
                                    addEffect(arm_itemselected + 27, 5);
                                } else {
                                    hero.goodsOnBox[4] -= 12;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你的材料中有3/5是破碎的，无法用来升级。", he_finishwidth - 16);
                                }
                            }
                            break;
                        case 2:
                            if (hero.goodsOnBox[5] < 20) {
                                he_strfinish = null;
                                he_strfinish = Tool.cutString(sysFont, "你的皮革数量不够", he_finishwidth - 16);
                            } else {
                                hero.heroCurrValue[Hero.MONEY] -= 50;
                                j = Tool.getRandomIn(0, 100);
                                if (j > 70) {
                                    hero.goodsOnBox[5] -= 20;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你的护甲防御加10", he_finishwidth - 16);
                                    addEffect(arm_itemselected + 27, 10);
                                } else {
                                    hero.goodsOnBox[5] -= 12;
                                    he_strfinish = null;
                                    he_strfinish = Tool.cutString(sysFont, "你的材料中有3/5是破碎的，无法用来升级。", he_finishwidth - 16);
                                }
                            }
                            break;
                    }
                }
                break;
            // While the confirmation is up, one key code releases the help data, saves and opens
            // the menu and the other returns to the first help page; otherwise the advance keys
            // page through the help and, on the last page, start the SMS payment.
            case PATCH:
                if (showSecond) {
                    if (testKeyDown(262144)) {
                        page = 0;
                        startindex = 0;
                        showSecond = false;
                        releasePatch();
                        save();
                        showMenu(false);
                    } else if (testKeyDown(524288)) {
                        // This answer returns to the first help page with the payment still
                        // pending.
                        page = 0;
                        startindex = 0;
                        showSecond = false;
                    }
                    // Returning here skips the page handling while the prompt is up.
                    return;
                }
                if (testKeyDown(262144) || testKeyDown(32768)) {
                    if (page < pages.length - 1) {
                        startindex = pages[page] + 1;
                        this.page++;
                    } else {
                        // Mode 2 selects the multi-part SMS path in patchGame.
                        patch_index = 2;
                        // True means the last part is recorded: the help data is dropped, NPC
                        // events saved, the map changed with the fixed arguments shown, script
                        // register 11 set to 1 and GameState set to 3.
                        if (patchGame()) {
                            switch (patch_index) {
                                case 2:
                                case 3:
                                    releasePatch();
                                    Npc.saveNpcEvent();
                                    changeMap(3, 0, 17, 1, 21, 3);
                                    script.registers[11] = 1;
                                    GameState = 3;
                                    return;
                            }
                            break;
                        }
                        // A partial send leaves the confirmation prompt on screen.
                        if (showSecond) {
                            return;
                        }
                        // When patchGame returned false without raising the prompt, modes 2 and 3
                        // go to the menu and modes 4 and 5 set GameState 4.
                        switch (patch_index) {
                            case 2:
                            case 3:
                                releasePatch();
                                showMenu(false);
                                return;
                            case 4:
                            case 5:
                                GameState = 4;
                                return;
                        }
                    }
                    break;
                }
                break;
            // Two key codes step tools back and forth, wrapping 0 to 4 and 4 to 0; the advance
            // keys buy the selected offer by SMS; another code closes the shop to GameState 3.
            case TOOL:
                if (testKeyDown(8192)) {
                    tools--;
                    if (tools < 0) {
                        tools = 4;
                    }
                    break;
                } else if (testKeyDown(16384)) {
                    tools++;
                    if (tools >= 5) {
                        tools = 0;
                    }
                    break;
                } else if (testKeyDown(262144) || testKeyDown(32768)) {
                    // startSend runs before the send call and sendResult reports its outcome.
                    startSend();
                    // SMS code 105 + tools, so offers 0 to 4 use codes 105 to 109.
                    boolean flag = GameMIDlet.sms.send(105 + tools, 1, true);
                    if (flag) {
                        sendResult(true, 0);
                        switch (tools) {
                            case 0:
                                // Offer 0 adds 100 to heroCurrValue[17], the value the shop shows
                                // as money.
                                hero.heroCurrValue[17] += 100;
                                break;
                            case 1:
                                // Item offers are granted only while the count is below 120, so
                                // 119 potions become 122 and 120 get nothing.
                                if (hero.goodsOnBox[12] < 120) {
                                    hero.goodsOnBox[12] += 3;
                                }
                                break;
                            case 2:
                                if (hero.goodsOnBox[15] < 120) {
                                    hero.goodsOnBox[15] += 3;
                                }
                                break;
                            case 3:
                                if (hero.goodsOnBox[1] < 120) {
                                    hero.goodsOnBox[1] += 5;
                                }
                                break;
                            case 4:
                                if (hero.goodsOnBox[5] < 120) {
                                    hero.goodsOnBox[5] += 2;
                                }
                                break;
                        }
                        // Saves right after granting, so the purchase is stored with the rest of
                        // the game.
                        GameSystem.instance.save();
                    } else {
                        sendResult(false, 0);
                    }
                    return;
                } else if (testKeyDown(524288)) {
                    // Leaving the shop also clears showinfo.
                    showinfo = false;
                    GameState = 3;
                }
                break;
        }
    }

    /**
     * Loads the crafting images once, builds prompts for crafting or upgrading according to
     * whether GameState is below ARM at that moment, computes the grid layout from the screen
     * width and resets every selection. An exception is swallowed before HE_INIT is set, so
     * drawBack calls this again on the next paint.
     */
    public void initHE() {
        try {
            if (he_imgback == null) {
                he_imgback = Image.createImage("/other/heback.png");
            }
            if (he_box == null) {
                he_box = Image.createImage("/other/box.png");
            }
            if (he_sbox == null) {
                he_sbox = Image.createImage("/other/sbox.png");
            }
            // Prompts are reused while non-null, so releaseHE must clear them before switching
            // between crafting and upgrade screens.
            if (he_strselect == null) {
                if (GameState < ARM) {
                    he_strselect = Tool.cutString(sysFont, "选择要合成的材料后确定", instance.screenWidth - (he_infoleft << 1));
                } else {
                    he_strselect = Tool.cutString(sysFont, "选择升级需要的材料后确定", instance.screenWidth - (he_infoleft << 1));
                }
            }
            if (he_strselected == null) {
                if (GameState < ARM) {
                    he_strselected = Tool.cutString(sysFont, "按确定开始合成", instance.screenWidth - (he_infoleft << 1));
                } else {
                    he_strselected = Tool.cutString(sysFont, "选择要升级的装备后确定", instance.screenWidth - (he_infoleft << 1));
                }
            }
            // arm_strcheck is rebuilt on every upgrade init.
            if (GameState >= ARM) {
                arm_strcheck = Tool.cutString(sysFont, "按确定开始升级", instance.screenWidth - (he_infoleft << 1));
            }
            // Slot x is a quarter of the width minus 10: width 240 gives 50, and the product slot
            // sits at 170.
            he_boxsledx = ((instance.screenWidth >> 1) >> 1) - 10;//相对的开始位移，向左推移10个像素
            // Columns that fit the width less 20 pixels: (240 - 20) / 25 = 8.
            he_itemcol = (instance.screenWidth - 20) / he_boxspacew;//每行可显示的列数，留出左右各10个像素的空白
            // Centres the grid: (240 - 8 * 25) / 2 = 20.
            he_itemleft = (instance.screenWidth - (he_itemcol * he_boxspacew)) >> 1;//相对的开始位置
            he_itemselected = 0;//刚进入时没有被选中
            arm_itemselected = 0;
            he_finishwidth = instance.screenWidth >> 1;
            he_firstitem = false;
            HE_INIT = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Drops the crafting images and prompts and clears HE_INIT so the next drawBack calls initHE
     * again; he_sbox is kept.
     */
    public void releaseHE() {
        he_imgback = null;
        he_box = null;
        he_strselect = null;
        he_strselected = null;
        arm_strcheck = null;
        HE_INIT = false;
        System.gc();
    }

    /**
     * Fills the crafting background and draws a border cut from he_imgback: 4-pixel strips tiled
     * every 83 pixels along top and bottom and every 77 along the sides, plus four 33 by 39
     * corners, each taken by clipping the image at an offset. Crafting data is initialized first
     * when needed; the clip is left on the last corner, and drawAll resets it.
     */
    void drawBack(Graphics g) {
        if (!HE_INIT) {
            initHE();
        }
        g.setClip(0, 0, instance.screenWidth, instance.screenHeight);
        g.setColor(he_bcolor);
        g.fillRect(0, 0, instance.screenWidth, instance.screenHeight);
        // One tile more than fits, so the last partial tile reaches the edge; width 240 gives 3
        // tiles.
        int j = (instance.screenWidth / 83) + 1;
        for (int i = 0; i < j; i++) {
            // The top strip shows image columns from 33 onward, row 0 upward; the bottom strip
            // places the image at screenHeight - 120 so its rows 116 to 119 fall in the 4-pixel
            // clip.
            g.setClip(i * 83, 0, 83, 4);
            g.drawImage(he_imgback, i * 83 - 33, 0, 0);
            g.setClip(i * 83, instance.screenHeight - 4, 83, 4);
            g.drawImage(he_imgback, i * 83 - 4, instance.screenHeight - 120, 0);
        }
        j = (instance.screenHeight / 77) + 1;
        for (int i = 0; i < j; i++) {
            g.setClip(0, i * 77, 4, 77);
            g.drawImage(he_imgback, 0, i * 77 - 39, 0);
            g.setClip(instance.screenWidth - 4, i * 77, 4, 77);
            g.drawImage(he_imgback, instance.screenWidth - 120, i * 77 - 4, 0);
        }
        g.setClip(0, 0, 33, 39);
        g.drawImage(he_imgback, 0, 0, 0);
        g.setClip(instance.screenWidth - 33, 0, 33, 39);
        // Right and bottom pieces place the image at width or height minus 120, so the clipped
        // window shows its last columns or rows, e.g. columns 87 to 119 for a right corner.
        g.drawImage(he_imgback, instance.screenWidth - 120, 0, 0);
        g.setClip(0, instance.screenHeight - 39, 33, 39);
        g.drawImage(he_imgback, 0, instance.screenHeight - 120, 0);
        g.setClip(instance.screenWidth - 33, instance.screenHeight - 39, 33, 39);
        g.drawImage(he_imgback, instance.screenWidth - 120, instance.screenHeight - 120, 0);
    }
    /**
     * Title picture, loaded lazily by drawFace and released in initMenu.
     */
    Image face;

    /**
     * A load failure is swallowed, leaving face null.
     */
    public void drawFace(Graphics g) {
        try {
            if (face == null) {
                face = Image.createImage("/face.png");
            }
            g.setClip(0, 0, screen_w, screen_h);
            g.drawImage(face, 0, 0, 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Background and word image are loaded on first use from the fixed path and showMessage, and
     * the word image is centred horizontally at infoImagePos.
     */
    public void paintImageInfo(Graphics g) {
        if (infoWordImage == null) {
            infoWordImage = Tool.getImage(showMessage);
        }
        if (InfoBackImage == null) {
            InfoBackImage = Tool.getImage("/other/infoback.png");
        }
        g.setClip(0, 0, screen_w, screen_h);
        g.drawImage(InfoBackImage, 0, 0, 0);
        g.drawImage(infoWordImage, screen_w >> 1, infoImagePos, Graphics.TOP | Graphics.HCENTER);
    }

    public void initMusic() {
        MusicPlayer.reLoadMusic();
    }
    /**
     * Menu pictures, loaded in initMenu and released in releaseMenu.
     */
    Image menuback;
    Image pointer;

    /**
     * Drops the title picture before loading the menu pictures.
     */
    public void initMenu() {
        super.initMenu();
        face = null;
        System.gc();
        try {
            menuback = Image.createImage("/menu.png");
            pointer = Image.createImage("/pointer.png");
        } catch (Exception ex) {
        }
    }
    /**
     * Menu layout: rows are mheight + space = 36 pixels apart, and the pointer sits 16 pixels left
     * of the items and 8 pixels above the middle of the first row: pleft 50, ptop 46 + 12 - 8 =
     * 50.
     */
    int mleft = 66;
    int mtop = 46;
    int mheight = 24;
    int space = 12;
    int pleft = mleft - 16;
    int ptop = mtop + (mheight >> 1) - 8;

    /**
     * Pointer y for selection n is 50 + 36 * n; selection 2 gives 122.
     */
    public void paintMenu(Graphics g) {
        g.setClip(0, 0, screen_w, screen_h);
        g.drawImage(menuback, 0, 0, 0);
        g.drawImage(pointer, pleft, ptop + menuSelect * (mheight + space), 0);
    }

    public void releaseMenu() {
        super.releaseMenu();
        menuback = null;
        pointer = null;
        System.gc();
    }
    Image pause;

    /**
     * The pause screen reuses the menu pointer and layout; both pictures are loaded again when
     * missing, since releaseMenu and releasePause set the pointer to null.
     */
    public void paintPause(Graphics g) {
        if (pause == null) {
            try {
                pause = Image.createImage("/pause.png");
            } catch (Exception ex) {
            }
        }
        g.setClip(0, 0, screen_w, screen_h);
        g.drawImage(pause, 0, 0, 0);
        if (pointer == null) {
            try {
                pointer = Image.createImage("/pointer.png");
            } catch (Exception ex) {
            }
        }
        g.drawImage(pointer, pleft, ptop + pauseSelect * (mheight + space), 0);
        g.setColor(0xffffff);
        instance.drawButton(g, "返回游戏", "主菜单");
    }

    public void releasePause() {
        super.releasePause();
        pause = null;
        pointer = null;
        System.gc();
    }

    public void paintPackage(Graphics g) {
        super.paintPackage(g);
        // During buying and selling the money line is added at the top right.
        if (GameState == GS_BUY || GameState == GS_SELL) {
            String value = "金钱:" + hero.heroCurrValue[Hero.MONEY];
            g.drawString("金钱:" + hero.heroCurrValue[Hero.MONEY], screen_w - sysFont.stringWidth(value) - 7, 7, 0);
        }
    }

    /**
     * Experience needed for a level: (level - 1) * 100 up to level 4, then (2 * level - 1) times a
     * multiplier that rises by band: 100 to 10, 150 to 20, 200 to 30, 300 to 40, 400 to 50, 500 to
     * 55 and 700 to 59; 60 and above gives Integer.MAX_VALUE. Examples: level 4 gives 300, 5 gives
     * 900, 11 gives 3150, 59 gives 81900.
     */
    public int getExp(int level) {
        int exp = 0;
        if (level <= 4) {
            exp = (level - 1) * 100;
        } else if (level <= 10) {
            exp = (level * 2 - 1) * 100;
        } else if (level > 10 && level <= 20) {
            exp = (level * 2 - 1) * 150;
        } else if (level > 20 && level <= 30) {
            exp = (level * 2 - 1) * 200;
        } else if (level > 30 && level <= 40) {
            exp = (level * 2 - 1) * 300;
        } else if (level > 40 && level <= 50) {
            exp = (level * 2 - 1) * 400;
        } else if (level > 50 && level <= 55) {
            exp = (level * 2 - 1) * 500;
        } else if (level > 55 && level <= 59) {
            exp = (level * 2 - 1) * 700;
        } else if (level >= 60) {
            exp = Integer.MAX_VALUE;
        }
        return exp;
    }

    /**
     * Adds value to the bonus stored for equipment itemid and writes it back: ids 21 to 27 use
     * bytes 0 to 3 of register 15 then bytes 0 to 2 of register 16, ids 28 to 34 registers 17 and
     * 18 the same way, other ids change nothing. Example: register 15 = 0x0301, addEffect(22, 5):
     * lane 1 holds 3, the new value is 8, clearing gives 0x0001 and the result is 0x0801.
     */
    public void addEffect(int itemid, int value) {
        if (itemid < 21) {
            return;
        }
        value += getEffect(itemid);
        if (itemid < 28) {
            switch (itemid - 21) {
                case 0:
                    // Clears the lane and then ORs in the new value, so the other items' lanes
                    // keep their bits while the value fits in a byte.
                    GameSystem.instance.script.registers[15] &= ~0xff;
                    GameSystem.instance.script.registers[15] |= value;
                    break;
                case 1:
                    GameSystem.instance.script.registers[15] &= ~0xff00;
                    GameSystem.instance.script.registers[15] |= (value << 8);
                    break;
                case 2:
                    GameSystem.instance.script.registers[15] &= ~0xff0000;
                    GameSystem.instance.script.registers[15] |= (value << 16);
                    break;
                case 3:
                    GameSystem.instance.script.registers[15] &= ~0xff000000;
                    GameSystem.instance.script.registers[15] |= (value << 24);
                    break;
                case 4:
                    GameSystem.instance.script.registers[16] &= ~0xff;
                    GameSystem.instance.script.registers[16] |= value;
                    break;
                case 5:
                    GameSystem.instance.script.registers[16] &= ~0xff00;
                    GameSystem.instance.script.registers[16] |= (value << 8);
                    break;
                case 6:
                    GameSystem.instance.script.registers[16] &= ~0xff0000;
                    GameSystem.instance.script.registers[16] |= (value << 16);
                    break;
            }
        } else {
            switch (itemid - 28) {
                case 0:
                    GameSystem.instance.script.registers[17] &= ~0xff;
                    GameSystem.instance.script.registers[17] |= value;
                    break;
                case 1:
                    GameSystem.instance.script.registers[17] &= ~0xff00;
                    GameSystem.instance.script.registers[17] |= (value << 8);
                    break;
                case 2:
                    GameSystem.instance.script.registers[17] &= ~0xff0000;
                    GameSystem.instance.script.registers[17] |= (value << 16);
                    break;
                case 3:
                    GameSystem.instance.script.registers[17] &= ~0xff000000;
                    GameSystem.instance.script.registers[17] |= (value << 24);
                    break;
                case 4:
                    GameSystem.instance.script.registers[18] &= ~0xff;
                    GameSystem.instance.script.registers[18] |= value;
                    break;
                case 5:
                    GameSystem.instance.script.registers[18] &= ~0xff00;
                    GameSystem.instance.script.registers[18] |= (value << 8);
                    break;
                case 6:
                    GameSystem.instance.script.registers[18] &= ~0xff0000;
                    GameSystem.instance.script.registers[18] |= (value << 16);
                    break;
            }
        }
    }

    /**
     * Reads the lane addEffect writes by shifting the register down and casting to byte, so lanes
     * read back as signed bytes; lane 3 uses the arithmetic shift alone, which is also signed. Ids
     * below 21 or above 34 return 0.
     */
    public int getEffect(int itemid) {
        if (itemid < 21) {
            return 0;
        }
        if (itemid < 28) {
            switch (itemid - 21) {
                case 0:
                    return (byte) (GameSystem.instance.script.registers[15]);
                case 1:
                    return (byte) (GameSystem.instance.script.registers[15] >> 8);
                case 2:
                    return (byte) (GameSystem.instance.script.registers[15] >> 16);
                case 3:
                    return (GameSystem.instance.script.registers[15] >> 24);
                case 4:
                    return (byte) (GameSystem.instance.script.registers[16]);
                case 5:
                    return (byte) (GameSystem.instance.script.registers[16] >> 8);
                case 6:
                    return (byte) (GameSystem.instance.script.registers[16] >> 16);
            }
        } else {
            switch (itemid - 28) {
                case 0:
                    return (byte) (GameSystem.instance.script.registers[17]);
                case 1:
                    return (byte) (GameSystem.instance.script.registers[17] >> 8);
                case 2:
                    return (byte) (GameSystem.instance.script.registers[17] >> 16);
                case 3:
                    return (GameSystem.instance.script.registers[17] >> 24);
                case 4:
                    return (byte) (GameSystem.instance.script.registers[18]);
                case 5:
                    return (byte) (GameSystem.instance.script.registers[18] >> 8);
                case 6:
                    return (byte) (GameSystem.instance.script.registers[18] >> 16);
            }
        }
        return 0;
    }
    /**
     * Crafting screen state shared by drawAll, gameRun, initHE and releaseHE.
     */
    Image he_imgback = null;//背景图片
    Image he_box = null;
    Image he_sbox = null;
    String[] he_strselect = null;
    String[] he_strselected = null;
    String[] arm_strcheck = null;
    String he_name = "合成";
    String arm_name = "升级";
    /**
     * Width of the title, measured with sysFont when the object is built and used to centre both
     * titles.
     */
    int he_name_width = sysFont.stringWidth(he_name);
    String[] he_strfinish = null;
    int he_bcolor = 0x6C7CBC;//背景颜色
    int he_infoleft = 20;//提示文字的左边位置
    int he_boxsledw = 20;//选择栏的宽度
    int he_boxsledh = 20;
    int he_boxsledx = 0;
    int he_boxspacew = 25;//列间距
    int he_boxspaceh = 20;//行间距
    /**
     * he_itemcol is set by initHE and he_itemrow is fixed at 3, so the grid holds 3 * he_itemcol
     * cells.
     */
    int he_itemcol = 0;
    int he_itemrow = 3;
    int he_itemleft = 0;
    int he_itemselect = 0;//当前选中的格子
    int he_itemselected = 0;//0-第一次选择；1-铁矿石；2-精铁矿石
    /**
     * Otherwise the chosen equipment cell plus one, which ARMCHECK and ARMPCHECK add to 20 or 27
     * to get the goods id.
     */
    int arm_itemselected = 0;//0-第一次选择；
    int he_finishwidth = 0;//结果窗口的宽度
    /**
     * Set only by a success on material 0 and cleared by initHE; the finish states combine it with
     * the hero event to start story scripts.
     */
    boolean he_firstitem = false;//用于判断是否合成了第一个物品

    /**
     * Builds the payment notice: returns at once when this patch_index is already loaded, loads
     * the box images once, wraps the title to screen_w - 10 and each message to screen_w - 35, and
     * sets patch_height to the title lines times the font height plus 20 pixels per message line.
     */
    public void initPatch(String patchName, String[] fileName,
            int patch_index, int patch_height, int patch_number) {
        if (patch_index == this.patch_index) {
            return;
        }
        if (box == null) {
            try {
                box = Image.createImage("/box.png");
                right = Image.createImage("/right.png");
            } catch (Exception ex) {
            }
        }
        titles = null;
        msgs = null;
        titles = Tool.cutString(sysFont, patchName, screen_w - 10);
        msgs = new String[1][];
        int h = 0;
        for (int i = 0; i < patch_number; i++) {
            msgs[i] = Tool.cutString(sysFont, fileName[i], screen_w - 35);
            h += msgs[i].length * 20;
        }
        this.patch_index = patch_index;
        this.patch_height = titles.length * sysFont.getHeight() + h;
    }

    /**
     * Drops help and payment data and sets patch_index to -1, which drawAll's PATCH case takes as
     * the signal to reload the help text with first().
     */
    public void releasePatch() {
        first = null;
        helpContext = null;
        pages = null;
        tabs = null;
        right = null;
        box = null;
        titles = null;
        msgs = null;
        patch_index = -1;
        System.gc();
    }

    /**
     * Draws the notice as a black panel at the bottom whose top is screen_h - patch_height - two
     * font heights, leaving room for the button labels; with screen_h 320, patch_height 60 and a
     * 16-pixel font the top is 228.
     */
    public void drawPatch(Graphics g) {
        g.setClip(0, 0, screen_w, screen_h);
        g.setColor(0);
        int a = screen_h - patch_height - (sysFont.getHeight() << 1);
        g.fillRect(0, a, screen_w, patch_height + (sysFont.getHeight() << 1));
        g.setColor(0xffffff);
        int i = 0;
        for (i = 0; i < titles.length; i++) {
            g.drawString(titles[i], 5, a, 0);
            a += sysFont.getHeight();
        }
        g.drawImage(box, 5, a, 0);
        g.drawImage(right, 5, a, 0);
        for (i = 0; i < msgs[0].length; i++) {
            g.drawString(msgs[0][i], 30, a, 0);
            a += 20;
        }
        drawButton(g, "确定", "返回");
    }
    public String[] titles = null;
    public String[][] msgs = null;
    /**
     * -1 means no help or payment data is loaded; gameRun sets 2 before patchGame to use the
     * multi-part SMS path.
     */
    public int patch_index = -1;
    public int patch_height = 0;
    public int patch_number = 0;
    public Image box = null;
    public Image right = null;
    /**
     * GameState saved by patchSend and restored by patchGame after sending.
     */
    public int gsbak = 0;

    /**
     * In mode 2 sends, in order, the parts of SMS 101 not yet recorded in Tool.smsData[1], stops
     * at the first failed send and saves the record. It returns true, after raising the NPC event
     * to at least 10, when the last part is recorded; showSecond is set when the loop stopped
     * early, and GameState is restored from gsbak on every path.
     */
    public boolean patchGame() {
        int i = 0;
        switch (patch_index) {
            case 2:
                i = GameMIDlet.sms.getSendCount(101);//需要发送的短信条数
                patch_number = i;
                // Shows the progress text before the blocking sends start.
                patchSend();
                int a = 0;
                for (a = 0; a < i; a++) {
                    // Parts already recorded are skipped, so a retry sends only the rest.
                    if (Tool.smsData[1][a] <= 0) {
                        if (!GameMIDlet.sms.send(101, a + 1, true)) {
                            break;
                        }
                        // Each part is recorded right after its send succeeds.
                        Tool.smsData[1][a] = 1;
                    }
                }
                Tool.smsSave(1);
                // a reaches i only when no send failed.
                if (a >= i) {
                    showSecond = false;
                } else {
                    showSecond = true;
                }
                if (Tool.smsData[1][i - 1] > 0) {
                    i = Npc.getIdFromName("瑞克父亲");
                    if (Npc.npcEvent[i] < 10) {
                        Npc.npcEvent[i] = 10;
                    }
                    GameState = gsbak;
                    return true;
                }
                break;
            case 3:
                break;
        }
        GameState = gsbak;
        return false;
    }
    /**
     * Progress lines for PATCHSEND, null when there is nothing to send.
     */
    public String[] sendtime = null;

    /**
     * Saves GameState in gsbak and, when there are parts to send, builds the progress text and
     * switches to PATCHSEND; repaint followed by serviceRepaints paints it at once, before the
     * caller blocks in the send calls.
     */
    public void patchSend() {
        gsbak = GameState;
        if (patch_number > 0) {
            sendtime = Tool.cutString(sysFont, "系统将" + patch_number + "次发送短信，连续按确定即可，请耐心等待。", screen_w - 10);
            GameState = PATCHSEND;
            repaint();
            serviceRepaints();
        } else {
            sendtime = null;
        }
    }
}
