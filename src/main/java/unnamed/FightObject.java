/*
 * Runs one combatant's animation each frame and, when an attack animation finishes, settles the
 * hit through the shared Fight and GameSystem state. An id of -1 marks the hero, and any other id
 * marks a monster. When a monster's attack finishes, it damages the hero, and the fight is then
 * either lost or passed to the next monster attack. When the hero's attack finishes, it damages
 * the locked target and may award value for a kill, then the fight is either won or handed back to
 * the monsters.
 */
package unnamed;

import com.evvonix.action.ActionGroup;
import com.evvonix.rpg.Hero;

public class FightObject {

    ActionGroup ani;        //动画
    String name;            //名称
    int hp;                 //生命
    int maxhp;              //最大生命
    int at;                 //攻击
    int def;                //防御
    int startx, starty;     //初始 x ,y
    int posx, posy;         //当前 x ,y
    int id;                 //ID（hero id = -1）
    int level;              //等级
    int money;              //钱
    int state;              //状态
    /**
     * Set when a non-idle animation reaches its end and never cleared in this class, so later
     * frames skip the non-idle branch until it is cleared.
     */
    boolean isFinish = false;      //动画是否完成
    FightObject lockObject;   //锁定对象

    /**
     * run and paint the fightobject
     */

    public void frameFightObject() {               //根据状态相应的动画
        if (id != -1) //monster
        {
            if (this.state == 0) {  //idle
                // Idle repeats with count -1, while other states play with count 1 and are checked
                // for their end.
                ani.playAction(state, -1);

            } else if (!isFinish) {  //非静态
                ani.playAction(state, 1);

                if (ani.isEnd(state))
                    isFinish = true;
                // State 2 is the attack: when it ends, both the attacker and its locked target go
                // idle and the attacker returns to its start position.
                if (state == 2 && isFinish) {           //攻击
                    this.state = 0;
                    this.posx = startx; //还原位置
                    this.posy = starty;
                    lockObject.state = 0;
                    // 计算行动
                    Fight.instance.hero.def = GameSystem.isDebug ? GameSystem.hero.heroCurrValue[Hero.PDEF] * Fight.instance.debugFactor : GameSystem.hero.heroCurrValue[Hero.PDEF] + MainCanvas.instance.getEffect(GameSystem.hero.goodsOnBody[2]);
                    // Uses the hero defence just recomputed (base times debugFactor in debug, else
                    // base plus the effect of the goodsOnBody slot 2 item). Damage is attack minus
                    // defence, but 1 when defence is higher: attack 10 deals 6 against 4, 1
                    // against 12 and 0 against 10.
                    GameSystem.hero.heroCurrValue[Hero.HP] -= Fight.instance.hero.def > at ? 1 : at - Fight.instance.hero.def;
                    // The HP warning turns on below 20 percent of max, for example under 20 of
                    // 100.
                    if (GameSystem.hero.heroCurrValue[Hero.HP] < (GameSystem.hero.heroCurrValue[Hero.MAXHP] * 20) / 100) {
                        Fight.instance.showHP = true;
                    }
                    if (GameSystem.hero.heroCurrValue[Hero.HP] <= 0) {
                        Fight.instance.fightLost();
                    } else {
                        Fight.instance.monsterStartAtt();
                    }
                }
            }
        } else {      //hero

            if (this.state == 0) {  //idle
                ani.playAction(state, -1);

            } else if (!isFinish) {  //非静态
                ani.playAction(state, 1);

                if (ani.isEnd(state))
                    isFinish = true;
                if (state == 2 && isFinish) {           //攻击
                    this.state = 0;
                    this.posx = startx; //还原位置
                    this.posy = starty;
                    lockObject.state = 0;
                    // 计算行动
                    Fight.instance.monsterIndex = 0;
                    // Same damage rule against the locked monster, with monsterIndex reset to 0
                    // just before.
                    Fight.instance.hero.lockObject.hp -= Fight.instance.hero.lockObject.def > Fight.instance.hero.at ? 1 : Fight.instance.hero.at - Fight.instance.hero.lockObject.def;
                    // A target at 0 HP or below is passed by id to getValue before checkResult
                    // chooses between a win and the next monster turn.
                    if (Fight.instance.hero.lockObject.hp <= 0)
                        Fight.instance.getValue(Fight.instance.hero.lockObject.id);
                    if (Fight.instance.checkResult())
                        Fight.instance.fightWon();
                    else
                        Fight.instance.monsterStartAtt();
                }
            }
        }
    }
}
