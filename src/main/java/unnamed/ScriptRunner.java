/*
 * Interprets a script loaded from a .scr resource with one text line per instruction: the first
 * character is the opcode, and later characters are raw char operands or text. step runs one line
 * per call and returns early while waiting is true, which instructions that start UI set. Operands
 * such as R3 or L12 are a prefix letter plus a name, resolved by readValue and stored by
 * writeValue. CMP leaves compareResult for the conditional jumps, arithmetic and RANDOM write
 * fixed registers, and game effects go through the GameSystem passed in and through static hero,
 * monster, goods, magic and NPC tables.
 */
package unnamed;

import com.evvonix.rpg.Goods;
import com.evvonix.rpg.Hero;
import com.evvonix.rpg.Magic;
import com.evvonix.rpg.Monster;
import com.evvonix.rpg.Npc;

import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;

// Script bytecode interpreter
public final class ScriptRunner
{
    public static final byte HALT = 0;
    public static final byte JUMP = 1;
    public static final byte JUMP_EQ = 2;
    public static final byte JUMP_NE = 3;
    public static final byte JUMP_GT = 4;
    public static final byte JUMP_LT = 5;
    public static final byte JUMP_GE = 6;
    public static final byte JUMP_LE = 7;
    public static final byte CMP = 8;
    public static final byte SET = 9;
    public static final byte ADD = 10;
    public static final byte SUB = 11;
    public static final byte INC = 12;
    public static final byte DEC = 13;
    public static final byte MUL = 14;
    public static final byte DIV = 15;
    public static final byte RANDOM = 16;
    public static final byte TALK_NPC = 17;
    public static final byte MOVE_NPC = 18;
    public static final byte MOVE_CAMERA = 19;
    public static final byte INFO = 20;
    public static final byte TASK = 21;
    public static final byte EVENT = 22;
    public static final byte CHANGE_MAP = 23;
    public static final byte TASK_ON = 24;
    public static final byte TASK_OFF = 25;
    public static final byte DEL_NPC = 26;
    public static final byte CHANGE_NPC = 27;
    public static final byte ADD_MONSTER = 28;
    public static final byte REMOVE_MONSTER = 29;
    public static final byte MOVE_HERO = 30;
    public static final byte SELECT = 31;
    public static final byte CHANGE_GAMESTATE = 32;
    public static final byte LOAD_END = 33;
    public static final byte ADD_NPC = 34;
    public static final byte BUY = 35;
    public static final byte SALE = 36;
    public static final byte FIGHT = 37;
    public static final byte ANIMATION = 38;
    public static final byte PLAY_MUSIC = 39;
    public static final byte SET_EVENT_NAME = 40;
    public static final byte STOP_FEEDBACK = 41;
    public static final byte DIALOG = 42;
    public static final byte WEB = 43;
    /**
     * Index into lines of the next instruction; jumps set it directly.
     */
    private int pc = 0;
    private int temp;
    private String[] lines = null;
    public boolean waiting;
    /**
     * Registers 0 to 4 receive the ADD, SUB, MUL, DIV and RANDOM results, and FIGHT sets register
     * 13.
     */
    public int[] registers = new int[20];
    public int[] counters = new int[10];
    /**
     * Left minus right from the last CMP, kept until the next CMP.
     */
    private int compareResult;
    public GameSystem system;

    public ScriptRunner(GameSystem gs) { this.system = gs; }

    public synchronized void load(String s)
    {
        // The extension is appended only when .scr appears nowhere in the name.
        if (s.indexOf(".scr") == -1)
            s = new StringBuffer(s).append(".scr").toString();
        // Class.getResourceAsStream on String resolves a name without a leading slash relative to
        // String's package.
        DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(s));
        try {
            // Format: a big-endian short line count, then that many strings read by
            // Tool.readString.
            short lineCount = dis.readShort();
            lines = new String[lineCount];
            for (int i = 0; i < lineCount; i++)
                lines[i] = Tool.readString(dis);
            // pc and waiting are reset only after a full read. On failure the exception is printed
            // and both keep their old values.
            pc = 0;
            waiting = false;
            dis.close();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    // Resolve a variable reference
    private int readValue(String var)
    {
        // The first character selects the source and the rest is its name or index. Unknown
        // prefixes give 0, and so do names the lookup tables do not know.
        int type = var.charAt(0);
        String varName = var.substring(1);
        int value = 0;
        switch(type)
        {
        default: break;
        case 'L':
            // Literals are truncated to 16 bits, so L70000 reads as 4464.
            value = (short)Integer.parseInt(varName);
            break;
        case 'R':
            int regIdx = Integer.parseInt(varName);
            if(type >= 0 && regIdx < registers.length)
                value = registers[regIdx];
            break;
        case 'V':
            int cntIdx = Integer.parseInt(varName);
            if(type >= 0 && cntIdx < counters.length)
                value = counters[cntIdx];
            break;
        case 'M':
            // M ignores its name and yields the current map number.
            value = GameSystem.map.currentNo;
            break;
        case 'H':
            int heroIdx = Hero.getIdFromName(varName);
            if(heroIdx != -1)
                value = GameSystem.hero.heroCurrValue[heroIdx];
            break;
        case 'G':
            int monstIdx = Monster.getIdFromName(varName);
            if(monstIdx != -1)
                value = Monster.monsterValue[monstIdx];
            break;
        case 'B':
            int goodsIdx = Goods.getIdFromName(varName);
            if(goodsIdx != -1)
                value = GameSystem.hero.goodsOnBox[goodsIdx];
            break;
        case 'F':
            int magicIdx = Magic.getIdFromName(varName);
            if(magicIdx != -1)
                value = GameSystem.hero.magicList[magicIdx];
            break;
        case 'N':
            int npcIdx = Npc.getIdFromName(varName);
            if(npcIdx != -1)
                value = Npc.npcEvent[npcIdx];
            break;
        }
        return value;
    }

    // Write to a variable reference
    private void writeValue(String var, char opcode, int value)
    {
        // Only SET, INC and DEC change anything, and other opcodes fall through with no effect. D
        // is the exception: it sets the hero's direction to value whatever the opcode.
        char prefix = var.charAt(0);
        String varName = var.substring(1);
        int index = 0;
        switch(prefix)
        {
        default: break;
        case 'D':
            GameSystem.hero.dec = value;
            break;
        case 'R':
            index = Integer.parseInt(varName);
            if(prefix >= 0 && index < registers.length)
                switch(opcode)
                {
                case SET:
                    registers[index] = value;
                    return;
                case INC:
                    registers[index]++;
                    return;
                case DEC:
                    registers[index]--;
                    return;
                }
            break;
        case 'V':
            index = Integer.parseInt(varName);
            if(prefix >= 0 && index < counters.length)
                switch(opcode)
                {
                case SET:
                    counters[index] = value;
                    return;
                case INC:
                    counters[index]++;
                    return;
                case DEC:
                    counters[index]--;
                    return;
                }
            break;
        case 'H':
            index = Hero.getIdFromName(varName);
            if(index != -1)
                switch(opcode)
                {
                case SET:
                    GameSystem.hero.heroCurrValue[index] = value;
                    return;
                case INC:
                    GameSystem.hero.heroCurrValue[index]++;
                    return;
                case DEC:
                    GameSystem.hero.heroCurrValue[index]--;
                    return;
                }
            break;
        case 'G':
            index = Monster.getIdFromName(varName);
            if(index != -1)
                switch(opcode)
                {
                case SET:
                    // SET narrows value to a byte here and in the goods, magic and NPC cases, so
                    // 300 is stored as 44.
                    Monster.monsterValue[index] = (byte)value;
                    return;
                case INC:
                    Monster.monsterValue[index]++;
                    return;
                case DEC:
                    Monster.monsterValue[index]--;
                    return;
                }
            break;
        case 'B':
            index = Goods.getIdFromName(varName);
            if(index != -1)
                switch(opcode)
                {
                case SET:
                    GameSystem.hero.goodsOnBox[index] = (byte)value;
                    return;
                case INC:
                    GameSystem.hero.goodsOnBox[index]++;
                    return;
                case DEC:
                    GameSystem.hero.goodsOnBox[index]--;
                    return;
                }
            break;
        case 'F':
            index = Magic.getIdFromName(varName);
            if(index != -1)
                switch(opcode)
                {
                case SET:
                    GameSystem.hero.magicList[index] = (byte)value;
                    return;
                case INC:
                    GameSystem.hero.magicList[index]++;
                    return;
                case DEC:
                    GameSystem.hero.magicList[index]--;
                    return;
                }
            break;
        case 'N':
            index = Npc.getIdFromName(varName);
            if(index != -1)
                switch(opcode)
                {
                case SET:
                    Npc.npcEvent[index] = (byte)value;
                    return;
                case INC:
                    Npc.npcEvent[index]++;
                    return;
                case DEC:
                    Npc.npcEvent[index]--;
                    return;
                }
            break;
        }
    }

    // Compare or arithmetic on two operands
    private void applyArithmetic(String cmd, char opcode)
    {
        // Operands follow the opcode character and are split at the first comma. Example: CMP with
        // R2,L10 and register 2 holding 4 sets compareResult to -6, so a following JUMP_LT is
        // taken.
        int comma = cmd.indexOf(',');
        int left = readValue(cmd.substring(1, comma));
        int right = readValue(cmd.substring(comma + 1));
        switch(opcode)
        {
        case CMP:
            compareResult = left - right;
            break;
        case ADD:
            registers[0] = left + right;
            break;
        case SUB:
            registers[1] = left - right;
            break;
        case MUL:
            registers[2] = left * right;
            break;
        case DIV:
            // Division truncates toward zero, and a zero right operand throws ArithmeticException
            // out of step.
            registers[3] = left / right;
            break;
        }
    }

    // Executes one script instruction
    public synchronized void step()
    {
        // Nothing runs while paused, before a load, or once pc has passed the last line, which is
        // how a script ends.
        if(waiting || lines == null || pc >= lines.length)
            return;
        String cmd = lines[pc];
        if(cmd == null)
        {
            for(int i = 0; i < lines.length; i++)
                System.out.println(i + ":" + lines[i]);

        }
        // The first character's char value is matched against the byte constants, so it holds the
        // raw code 0 to 43.
        char opcode = cmd.charAt(0);
        switch(opcode)
        {
        // HALT does not stop the script; it only moves on to the next line.
        case HALT:
            pc++;
            break;
        case JUMP:
            // A jump target is the char value of the second character, taken as a line index. For
            // conditional jumps, a false test falls through to pc + 1.
            pc = cmd.charAt(1);
            break;
        case JUMP_EQ:
            temp = cmd.charAt(1);
            if(compareResult == 0)
                pc = temp;
            else
                pc++;
            break;
        case JUMP_NE:
            temp = cmd.charAt(1);
            if(compareResult != 0)
                pc = temp;
            else
                pc++;
            break;
        case JUMP_GT:
            temp = cmd.charAt(1);
            if(compareResult > 0)
                pc = temp;
            else
                pc++;
            break;
        case JUMP_LT:
            temp = cmd.charAt(1);
            if(compareResult < 0)
                pc = temp;
            else
                pc++;
            break;
        case JUMP_GE:
            temp = cmd.charAt(1);
            if(compareResult >= 0)
                pc = temp;
            else
                pc++;
            break;
        case JUMP_LE:
            temp = cmd.charAt(1);
            if(compareResult <= 0)
                pc = temp;
            else
                pc++;
            break;
        case CMP:
            applyArithmetic(cmd, opcode);
            pc++;
            break;
        case SET:
            // SET writes the operand after the first comma into the reference before it. For
            // example, SET with V2,R0 copies register 0 into counter 2.
            int index = cmd.indexOf(',');
            int value = readValue(cmd.substring(index + 1));
            writeValue(cmd.substring(1, index), opcode, value);
            pc++;
            break;
        case ADD:
            applyArithmetic(cmd, opcode);
            pc++;
            break;
        case SUB:
            applyArithmetic(cmd, opcode);
            pc++;
            break;
        case INC:
            // The 0 is ignored except by the D prefix, which sets the hero's direction to 0.
            writeValue(cmd.substring(1), opcode, 0);
            pc++;
            break;
        case DEC:
            writeValue(cmd.substring(1), opcode, 0);
            pc++;
            break;
        case MUL:
            applyArithmetic(cmd, opcode);
            pc++;
            break;
        case DIV:
            applyArithmetic(cmd, opcode);
            pc++;
            break;
        case RANDOM:
            // The bounds are the raw char values of the next two characters, and the result always
            // lands in register 4.
            registers[4] = Tool.getRandomIn(cmd.charAt(1), cmd.charAt(2));
            pc++;
            break;
        case TALK_NPC:
            system.startDialog(cmd.substring(1), false);
            pc++;
            // pc moves on before pausing, so the next line runs once waiting is cleared.
            waiting = true;
            break;
        case MOVE_NPC:
            // Layout: the name length, then the name, then three raw char operands passed to
            // moveNpc.
            char nameLength = cmd.charAt(1);
            system.moveNpc(cmd.substring(2, 2 + nameLength), cmd.charAt(2 + nameLength), cmd.charAt(3 + nameLength), cmd.charAt(4 + nameLength));
            pc++;
            break;
        case MOVE_CAMERA:
            // Calls moveHero with three raw char operands and does not pause.
            system.moveHero(cmd.charAt(1), cmd.charAt(2), cmd.charAt(3));
            pc++;
            break;
        case INFO:
            system.showHelp(cmd.substring(1), system.GameState, "");
            waiting = true;
            pc++;
            break;
        case TASK:
            if(cmd.charAt(1) == 'M')
            {
                // The M form saves the current state in returnState, switches to the image state
                // and places the message text at screen height minus one word height, with no word
                // image. Any other second character shows the rest of the line through showInfo.
                system.returnState = system.GameState;
                system.changerGameState(GameSystem.GS_IMAGE);
                system.infoImagePos = GameSystem.instance.screenHeight - GameSystem.wordHeight;
                system.showMessage = cmd.substring(2);
                system.infoWordImage = null;
            } else
            {
                system.showInfo(cmd.substring(1), system.GameState, true);
            }
            waiting = true;
            pc++;
            break;
        case EVENT:
            system.showTitle(cmd.substring(1), system.GameState);
            waiting = true;
            pc++;
            break;
        case CHANGE_MAP:
            // Six raw char operands go to changeMap, and then the script pauses.
            system.changeMap(cmd.charAt(1), cmd.charAt(2), cmd.charAt(3), cmd.charAt(4), cmd.charAt(5), cmd.charAt(6));
            waiting = true;
            pc++;
            break;
        case TASK_ON:
            TaskManager.enableTask(cmd.substring(1));
            pc++;
            break;
        case TASK_OFF:
            TaskManager.disableTask(cmd.substring(1));
            pc++;
            break;
        case DEL_NPC:
            system.removeNpc(cmd.substring(1));
            pc++;
            break;
        case CHANGE_NPC:
            // The second character is the state, and the name starts at index 2.
            system.changerNpcState(cmd.substring(2), cmd.charAt(1));
            pc++;
            break;
        case ADD_MONSTER:
            // Two char operands are widened to short, followed by the monster name from index 3.
            system.addMonster(cmd.substring(3), (short)cmd.charAt(1), (short)cmd.charAt(2));
            pc++;
            break;
        case REMOVE_MONSTER:
            // The literal name ALL removes every monster instead of one by name.
            if(cmd.substring(1).equals("ALL"))
                system.removeAllMonster();
            else
                system.removeMonster(cmd.substring(1));
            pc++;
            break;
        case MOVE_HERO:
            GameSystem.hero.startAutoMove(cmd.charAt(1), cmd.charAt(2));
            waiting = true;
            pc++;
            break;
        case SELECT:
            system.startSelect(cmd.substring(1));
            waiting = true;
            pc++;
            break;
        case CHANGE_GAMESTATE:
            system.changerGameState(cmd.charAt(1));
            pc++;
            break;
        case LOAD_END:
            system.isLoadOK=true;
            pc++;
            break;
        case ADD_NPC:
            // Three char operands come before the NPC name, which starts at index 4.
            system.addNpc(cmd.substring(4), cmd.charAt(1), cmd.charAt(2), cmd.charAt(3));
            pc++;
            break;
        case BUY:
            system.startBuy((short)cmd.charAt(1), (short)cmd.charAt(2));
            pc++;
            waiting = true;
            break;
        case SALE:
            system.startSell();
            pc++;
            waiting = true;
            break;
        // start a monster fight
        case FIGHT:
            // Register 13 is reset to -1 before each fight. An unknown monster name skips the
            // fight, and the script continues without pausing.
            registers[13] = -1;
            pc++;
            int monsterId = Monster.getIdFromName(cmd.substring(2));
            if(monsterId != -1)
            {
                system.startFight(monsterId, cmd.charAt(1));
                waiting = true;
            }
            break;
        case ANIMATION:
            // Three char operands are widened to short, followed by a name from index 4, and the
            // script pauses afterwards.
            system.startPlayAni((short)cmd.charAt(1), (short)cmd.charAt(2), (short)cmd.charAt(3), cmd.substring(4));
            pc++;
            waiting = true;
            break;
        case PLAY_MUSIC:
            system.showMenu(false);
            pc++;
            break;
        case SET_EVENT_NAME:
        {
            // Splitting at the last comma lets the NPC name itself contain commas. The text after
            // that comma becomes the NPC's head name, and unknown names are ignored.
            int comma = cmd.lastIndexOf(',');
            int npcId = Npc.getIdFromName(cmd.substring(1, comma));
            if(npcId != -1)
                Npc.npcHeadName[npcId] = cmd.substring(comma + 1);
            pc++;
            break;
        }
        case STOP_FEEDBACK:
            system.endDialog();
            pc++;
            break;
        case DIALOG:
            // Shows the rest of the line in a message box with mode 1 and continues without
            // pausing.
            system.messageBox(cmd.substring(1), 1);
            pc++;
            break;
        case WEB:
            try{
            // The rest of the line is prefixed with the http scheme and handed to the platform. A
            // ConnectionNotFoundException is printed and the script moves on.
            GameSystem.midlet.platformRequest("http://"+cmd.substring(1));
            }
            catch(ConnectionNotFoundException e){
                e.printStackTrace();
            }

            pc++;
            break;
        }

    }
}
