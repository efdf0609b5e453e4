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
    private int pc = 0;
    private int temp;
    private String[] lines = null;
    public boolean waiting;
    public int[] registers = new int[20];
    public int[] counters = new int[10];
    private int compareResult;
    public GameSystem system;

    public ScriptRunner(GameSystem gs) { this.system = gs; }

    public synchronized void load(String s)
    {
        if (s.indexOf(".scr") == -1)
            s = new StringBuffer(String.valueOf(s)).append(".scr").toString();
        DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(s));
        try {
            short lineCount = dis.readShort();
            lines = new String[lineCount];
            for (int i = 0; i < lineCount; i++)
                lines[i] = Tool.readString(dis);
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
        int type = var.charAt(0);
        String varName = var.substring(1);
        int value = 0;
        switch(type)
        {
        default: break;
        case 76:
            value = (short)Integer.parseInt(varName);
            break;
        case 82:
            int regIdx = Integer.parseInt(varName);
            if(type >= 0 && regIdx < registers.length)
                value = registers[regIdx];
            break;
        case 86:
            int cntIdx = Integer.parseInt(varName);
            if(type >= 0 && cntIdx < counters.length)
                value = counters[cntIdx];
            break;
        case 77: // 'M'
            value = GameSystem.map.currentNo;
            break;
        case 72: // 'H'
            int heroIdx = Hero.getIdFromName(varName);
            if(heroIdx != -1)
                value = GameSystem.hero.heroCurrValue[heroIdx];
            break;
        case 71: // 'G'
            int monstIdx = Monster.getIdFromName(varName);
            if(monstIdx != -1)
                value = Monster.monsterValue[monstIdx];
            break;
        case 66: // 'B'
            int goodsIdx = Goods.getIdFromName(varName);
            if(goodsIdx != -1)
                value = GameSystem.hero.goodsOnBox[goodsIdx];
            break;
        case 70: // 'F'
            int magicIdx = Magic.getIdFromName(varName);
            if(magicIdx != -1)
                value = GameSystem.hero.magicList[magicIdx];
            break;
        case 78: // 'N'
            int npcIdx = Npc.getIdFromName(varName);
            if(npcIdx != -1)
                value = Npc.npcEvent[npcIdx];
            break;
        }
        return value;
    }

    // Write to a variable reference
    private void writeValue(String s, char c, int i)
    {
        char prefix = s.charAt(0);
        String varName = s.substring(1);
        int index = 0;
        switch(prefix)
        {
        default: break;
        case 68: // 'D'
            GameSystem.hero.dec = i;
            break;
        case 82: // 'R'
            index = Integer.parseInt(varName);
            if(prefix >= 0 && index < registers.length)
                switch(c)
                {
                case 9: // '\t'
                    registers[index] = i;
                    return;
                case 12: // '\f'
                    registers[index]++;
                    return;
                case 13: // '\r'
                    registers[index]--;
                    return;
                }
            break;
        case 86: // 'V'
            index = Integer.parseInt(varName);
            if(prefix >= 0 && index < counters.length)
                switch(c)
                {
                case 9: // '\t'
                    counters[index] = i;
                    return;
                case 12: // '\f'
                    counters[index]++;
                    return;
                case 13: // '\r'
                    counters[index]--;
                    return;
                }
            break;
        case 72: // 'H'
            index = Hero.getIdFromName(varName);
            if(index != -1)
                switch(c)
                {
                case 9: // '\t'
                    GameSystem.hero.heroCurrValue[index] = i;
                    return;
                case 12: // '\f'
                    GameSystem.hero.heroCurrValue[index]++;
                    return;
                case 13: // '\r'
                    GameSystem.hero.heroCurrValue[index]--;
                    return;
                }
            break;
        case 71: // 'G'
            index = Monster.getIdFromName(varName);
            if(index != -1)
                switch(c)
                {
                case 9: // '\t'
                    Monster.monsterValue[index] = (byte)i;
                    return;
                case 12: // '\f'
                    Monster.monsterValue[index]++;
                    return;
                case 13: // '\r'
                    Monster.monsterValue[index]--;
                    return;
                }
            break;
        case 66: // 'B'
            index = Goods.getIdFromName(varName);
            if(index != -1)
                switch(c)
                {
                case 9: // '\t'
                    GameSystem.hero.goodsOnBox[index] = (byte)i;
                    return;
                case 12: // '\f'
                    GameSystem.hero.goodsOnBox[index]++;
                    return;
                case 13: // '\r'
                    GameSystem.hero.goodsOnBox[index]--;
                    return;
                }
            break;
        case 70: // 'F'
            index = Magic.getIdFromName(varName);
            if(index != -1)
                switch(c)
                {
                case 9: // '\t'
                    GameSystem.hero.magicList[index] = (byte)i;
                    return;
                case 12: // '\f'
                    GameSystem.hero.magicList[index]++;
                    return;
                case 13: // '\r'
                    GameSystem.hero.magicList[index]--;
                    return;
                }
            break;
        case 78: // 'N'
            index = Npc.getIdFromName(varName);
            if(index != -1)
                switch(c)
                {
                case 9: // '\t'
                    Npc.npcEvent[index] = (byte)i;
                    return;
                case 12: // '\f'
                    Npc.npcEvent[index]++;
                    return;
                case 13: // '\r'
                    Npc.npcEvent[index]--;
                    return;
                }
            break;
        }
    }

    // Compare or arithmetic on two operands
    private void applyArithmetic(String s, char c)
    {
        int index = 0;
        int i = s.indexOf(',');
        String s1 = s.substring(1, i);
        String s2 = s.substring(i + 1);
        int j = readValue(s1);
        int k = readValue(s2);
        switch(c)
        {
        case 8: // CMP
            compareResult = j - k;
            break;
        case 10: // ADD
            int[] result0 = registers;
            result0[0] = j + k;
            break;
        case 11: // SUB
            int[] result1 = registers;
            result1[1] = j - k;
            break;
        case 14: // MUL
            int[] result2 = registers;
            result2[2] = j * k;
            break;
        case 15: // DIV
            int[] result3 = registers;
            result3[3] = j / k;
            break;
        }
    }

    // Executes one script instruction
    public synchronized void step()
    {
        if(waiting || lines == null || pc >= lines.length)
            return;
        String cmd = lines[pc];
        if(cmd == null)
        {
            for(int i = 0; i < lines.length; i++)
                System.out.println((new StringBuffer(String.valueOf(i))).append(":").append(lines[i]).toString());

        }
        char opcode = cmd.charAt(0);
        switch(opcode)
        {
        case HALT:
            pc++;
            break;
        case JUMP:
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
            int index = 0;
            index = cmd.indexOf(',');
            String s1 = cmd.substring(index + 1);
            String s5 = cmd.substring(1, index);
            int value = readValue(s1);
            writeValue(s5, opcode, value);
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
            registers[4] = Tool.getRandomIn(cmd.charAt(1), cmd.charAt(2));
            pc++;
            break;
        case TALK_NPC:
            String s2 = cmd.substring(1);
            system.startDialog(s2, false);
            pc++;
            waiting = true;
            break;
        case MOVE_NPC:
            char c1 = cmd.charAt(1);
            String s6 = cmd.substring(2, 2 + c1);
            char c2 = cmd.charAt(2 + c1);
            char c3 = cmd.charAt(3 + c1);
            char c4 = cmd.charAt(4 + c1);
            system.moveNpc(s6, c2, c3, c4);
            pc++;
            break;
        case MOVE_CAMERA:
            system.moveHero(cmd.charAt(1), cmd.charAt(2), cmd.charAt(3));
            pc++;
            break;
        case INFO:
            String s3 = cmd.substring(1);
            system.showHelp(s3, system.GameState, "");
            waiting = true;
            pc++;
            break;
        case TASK:
            if(cmd.charAt(1) == 'M')
            {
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
            system.changerNpcState(cmd.substring(2), cmd.charAt(1));
            pc++;
            break;
        case ADD_MONSTER:
            system.addMonster(cmd.substring(3), (short)cmd.charAt(1), (short)cmd.charAt(2));
            pc++;
            break;
        case REMOVE_MONSTER:
            String s4 = cmd.substring(1);
            if(s4.equals("ALL"))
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
            String s7 = cmd.substring(4);
            system.addNpc(s7, cmd.charAt(1), cmd.charAt(2), cmd.charAt(3));
            pc++;
            break;
        case BUY:
            short s = (short)cmd.charAt(1);
            short s8 = (short)cmd.charAt(2);
            system.startBuy(s, s8);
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
            registers[13] = -1;
            pc++;
            int s10 = Monster.getIdFromName(cmd.substring(2));
            if(s10 != -1)
            {
                system.startFight(s10, cmd.charAt(1));
                waiting = true;
            }
            break;
        case ANIMATION:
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
            int n = cmd.lastIndexOf(',');
            String s9 = cmd.substring(1, n);
            String s11 = cmd.substring(n + 1);
            int s12 = Npc.getIdFromName(s9);
            if(s12 != -1)
                Npc.npcHeadName[s12] = s11;
            pc++;
            break;
        }
        case STOP_FEEDBACK:
            system.endDialog();
            pc++;
            break;
        case DIALOG:
            system.messageBox(cmd.substring(1), 1);
            pc++;
            break;
        case WEB:
            try{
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
