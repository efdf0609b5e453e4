/*
 * Runs the per-step events for the hero on a tile map. checkEvent reads the hero's cell (cx, cy)
 * and facing dec, then works in order: an info-screen key, collecting from a marked neighbouring
 * tile, map exits and story triggers keyed on map number and exact cells, and last a
 * random-encounter countdown. State is shared through static game objects (GameSystem.hero,
 * GameSystem.map, Npc.npcEvent, heroCurrValue) and the static time_sub, so flags advanced here
 * gate what later calls allow. addItem is the collection step and spends one goodsOnBox[20] for
 * every five collections.
 */
package unnamed;

import com.evvonix.rpg.Hero;
import com.evvonix.rpg.Npc;

/**
 * Extends Hero; dec, getCellx and getCelly used below are not declared here, so they come from
 * Hero.
 */
public class Player extends Hero{
	public Player() {

	}
	/**
	 * Encounter countdown shared by every instance, lowered by 80 per moved call. From 3000 it
	 * takes 38 decrements to reach -40, so the 39th moved call on a map with a fight table entry
	 * starts a fight. It goes back to 3000 only when a fight actually starts.
	 */
	public static long time_sub=3000;
	public static boolean get_fight=true;

	/**
	 * Can be called with moved false; then only the key check, map exits and story triggers run,
	 * and neither the adjacent-tile collection nor the encounter countdown happens.
	 */
	public void checkEvent(boolean moved) {
		int cx = getCellx();
		int cy = getCelly();

		// When this key is down, the info screen is opened and keys are cleared, and the method
		// returns at once, so no exit, trigger or countdown step is taken on that call.
		if (GameSystem.testKeyDown(524288)) {
			GameSystem.showinfo = true;
			GameSystem.infoheight = 0;
			GameSystem.clearKey();
			return;
		}

		// Read once before any changeMap below, so the encounter table at the end uses the map the
		// hero was on at the start of this call.
		int active_map = MainCanvas.map.currentNo;
		// Maps 20 and 28 never offer collection. dec picks the neighbour to test: 0 is the row
		// above (cy - 1), 1 the row below, 2 the column left, 3 the column right.
		if (moved&&active_map!=20 && active_map!=28) {
			switch (dec) {
			case 0:
				if (cy - 1 >= 0) {
					// Bits 8 to 15 of the cell hold the marker; for a cell value 0x0305, (0x0305 &
					// 0xff00) >> 8 = 3, which is above 0, so the tile counts.
					if (((GameSystem.map.mapData[cy - 1][cx] & 0xff00) >> 8) > 0) {
						// Collection needs a positive goodsOnBox[20]; addItem lowers it, so it
						// caps how many more pickups are possible.
						if (GameSystem.hero.goodsOnBox[20] > 0) {
							addItem();
						}
					}
				}
				break;
			case 1:
				// The row count bounds cy + 1 here, while case 3 bounds cx + 1 by the length of
				// row cy itself.
				if (cy + 1 < GameSystem.map.mapData.length) {
					if (((GameSystem.map.mapData[cy + 1][cx] & 0xff00) >> 8) > 0) {
						if (GameSystem.hero.goodsOnBox[20] > 0) {
							addItem();
						}
					}
				}
				break;
			case 2:
				if (cx - 1 >= 0) {
					if (((GameSystem.map.mapData[cy][cx - 1] & 0xff00) >> 8) > 0) {
						if (GameSystem.hero.goodsOnBox[20] > 0) {
							addItem();
						}
					}
				}
				break;
			case 3:
				if (cx + 1 < GameSystem.map.mapData[cy].length) {
					if (((GameSystem.map.mapData[cy][cx + 1] & 0xff00) >> 8) > 0) {
						if (GameSystem.hero.goodsOnBox[20] > 0) {
							addItem();
						}
					}
				}
				break;
			default:
				break;
			}
		}
		// Each exit needs an exact cell and an exact facing, so standing on the edge cell facing
		// another way does nothing. The first changeMap argument matches the destination map
		// number, e.g. map 1 leads to 2 and map 2 back to 1.
		switch (active_map) {
		case 1:
			// cy 16 17 cx 14 dec 3
			if ((cy == 16 || cy == 17) && cx == 14 && dec == 3) {
				GameSystem.instance.changeMap(2, 0, 20, 1, 24, 3);
			}
			break;
		case 2:
			// cy 24 25 cx 0 dec 2
			if ((cy == 24 || cy == 25) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(1, 11, 14, 14, 17, 2);
			} else if (cy == 6 && cx == 4 && dec == 0) {
				GameSystem.instance.changeMap(6, 4, 16, 6, 18, 0);
			} else if (cy == 15 && cx == 23 && dec == 0) {
				GameSystem.instance.changeMap(7, 4, 16, 7, 18, 0);
			} else if (cy == 26 && cx == 17 && dec == 0) {
				GameSystem.instance.changeMap(8, 4, 16, 7, 18, 0);
			} else if ((cy == 21 || cy == 22 || cy == 23) && cx == 29 && dec == 3) {
				// heroCurrValue[18] below 7 blocks this exit: a dialog is shown and dec is set to
				// 2, turning the hero away from the edge.
				if (GameSystem.hero.heroCurrValue[18] < 7) {
					GameSystem.instance.startDialog("瑞克：那边太远了，还是不要去的好。", true);
					GameSystem.hero.dec = 2;
				}else if(Tool.smsData[1][GameMIDlet.sms.getSmsIndex(101) - 1] <= 0) {
					MainCanvas.instance.setPATCH();
				} else {
					GameSystem.instance.changeMap(3, 0, 17, 1, 21, 3);
				}
			}
			break;

		case 3:
			// cy==21||cy==22||cy==23) cx==0 dec2
			if ((cy == 21 || cy == 22 || cy == 23) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(2, 26, 18, 28, 22, 2);
			}
			// 18 19 20 cx 21 3
			else if ((cy == 18 || cy == 19 || cy == 20) && cx == 21 && dec == 3) {
				GameSystem.instance.changeMap(4, 0, 11, 1, 15, 3);
			}
			break;
		case 4:
			// cy==14 15 cx==0 dec 2 areno 3
			if ((cy == 14 || cy == 15) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(3, 16, 16, 20, 19, 2);
			}
			// cy 14 15 16 cx==32 dec 3 areno 5
			else if ((cy == 14 || cy == 15 || cy == 16) && cx == 32 && dec == 3) {
				GameSystem.instance.changeMap(5, 0, 18, 1, 22, 3);
			}
			break;
		case 5:
			// cy==22||cy==23) cx==0 dec 2 areno 4
			if ((cy == 22 || cy == 23) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(4, 27, 12, 31, 15, 2);
			}
			// cy==1||cy==2) cx==21 dec 3 areno9
			else if ((cy == 1 || cy == 2) && cx == 21 && dec == 3) {
				GameSystem.instance.changeMap(9, 0, 2, 1, 6, 3);
			}
			break;
		case 6:
			// cx 5 6 7 cy 19 dec 1 areno 2
			if ((cx == 5 || cx == 6 || cx == 7) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(2, 2, 4, 4, 7, 1);
			}
			break;
		case 7:
			// cx 5 6 7 cy 19 dec 1 areno 2
			if ((cx == 5 || cx == 6 || cx == 7) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(2, 20, 11, 23, 15, 1);
			}
			break;
		case 8:
			// cx 5 6 7 cy 19 dec 1 areno 2
			if ((cx == 5 || cx == 6 || cx == 7) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(2, 14, 24, 17, 26, 1);
			}
			break;
		case 9:
			// cx==10 cy==5 dec 0 areno 10
			if (cx == 10 && cy == 5 && dec == 0) {
				GameSystem.instance.changeMap(10, 4, 14, 7, 18, 0);
			} else if (cy == 6 && cx == 26 && dec == 0) {
				GameSystem.instance.changeMap(35, 4, 16, 7, 18, 0);
			} else if (cx == 36 && cy == 5 && dec == 0) {
				GameSystem.instance.changeMap(12, 5, 15, 8, 18, 0);
			}
			// /cx 15 16 17 cy 29 dec 1 areno 14
			else if ((cx == 15 || cx == 16 || cx == 17) && cy == 29 && dec == 1) {
				GameSystem.instance.changeMap(14, 8, 0, 12, 1, 1);
			}
			// cy==5||cy==6||cy==7) cx 0 dec 2
			else if ((cy == 5 || cy == 6 || cy == 7) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(5, 16, 0, 20, 2, 2);
			}
			// 24 18
			else if (cx == 24 && cy == 18 && dec == 0) {
				GameSystem.instance.changeMap(11, 4, 14, 7, 18, 0);
			}
			// 33 22
			else if (cx == 33 && cy == 22 && dec == 0) {
				GameSystem.instance.changeMap(13, 5, 14, 8, 18, 0);
			}
			// 14 21
			else if (cx == 14 && cy == 21 && dec == 0) {
				GameSystem.instance.changeMap(37, 4, 15, 7, 18, 0);
			}
			// 6 7 cx 39
			else if ((cy == 6 || cy == 7) && cx == 39 && dec == 3) {
				GameSystem.instance.changeMap(17, 0, 0, 1, 3, 3);
			}
			break;
		case 10:
			// Bounds 5 < cx < 9 admit cx 6, 7 and 8.
			if ((cx > 5 && cx < 9) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(9, 7, 2, 10, 6, 1);
			}
			break;
		case 11:
			if ((cx == 5 || cx == 6 || cx == 7 || cx == 8) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(9, 21, 16, 24, 19, 0);
			}
			break;
		case 12:
			if ((cx == 7 || cx == 8 || cx == 9) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(9, 33, 3, 36, 6, 1);
			}
			break;
		case 13:
			if ((cx == 7 || cx == 8 || cx == 9) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(9, 30, 19, 33, 23, 1);
			}
			break;
		case 14:
			// cx==11||cx==12) cy==0 dec 0 ara9
			if ((cx == 11 || cx == 12) && cy == 0 && dec == 0) {
				GameSystem.instance.changeMap(9, 13, 26, 16, 28, 0);
			}
			// cy 18 19 20 dec 3
			else if ((cy == 18 || cy == 19 || cy == 20) && cx == 21 && dec == 3) {
				GameSystem.instance.changeMap(15, 0, 4, 1, 8, 3);
			}
			break;
		case 15:
			// /cy==7||cy==8||cy==9 cx 0 dec2 ara14
			if ((cy == 7 || cy == 8 || cy == 9) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(14, 18, 16, 20, 19, 2);
			}
			else if ((cx == 15||cx == 16) && cy == 25 && dec == 1) {
				// Only with EVENT exactly 24 is the exit blocked. The dialog plays, the hero turns
				// to dec 0, and the named NPC's flag is set to 1, which starts the chain handled
				// on map 16. The lookup result is checked against -1 before use.
				if(GameSystem.hero.heroCurrValue[Hero.EVENT]==24){
					GameSystem.instance.startDialog("瑞克：找了这么久都没见到雷顿医生说的石楠草，天就要黑了，再走下去恐怕要迷路的，还是先回去再做打算吧。",
							true);
					GameSystem.hero.dec = 0;
					int npcid=Npc.getIdFromName("雷顿");
					if(npcid>-1){
						Npc.npcEvent[npcid]=1;
					}
				}
				else{
					// With any other EVENT value the south exit opens normally.
					GameSystem.instance.changeMap(16, 8, 0, 11, 1, 1);
				}
			}
			break;
		case 16:
			// cx==10||cx==11||cx==12) cy==0
			// dec 0 ara15
			if ((cx == 10 || cx == 11 || cx == 12) && cy == 0 && dec == 0) {
				GameSystem.instance.changeMap(15, 12, 22, 15, 24, 0);
			} else if ((cy>12 &&dec==1)&&(Npc.npcEvent[Npc.getIdFromName("雷顿")]==1)) {
				Npc.npcEvent[Npc.getIdFromName("雷顿")]=2;
				GameSystem.instance.startDialog("瑞克：咦？前面好象有间屋子，过去看看吧。", true);
			} else if (cx == 6 && cy == 20 && dec == 0) {
				// At this door, flag 2 turns the hero to dec 1, sets the flag to 3 and loads a
				// script instead of entering. With any other flag value the door leads to map 36.
				if(Npc.npcEvent[Npc.getIdFromName("雷顿")]==2){
					GameSystem.hero.dec = 1;
					Npc.npcEvent[Npc.getIdFromName("雷顿")]=3;
					GameSystem.instance.script.load("/npc/leidun3.scr");
				}else{
					GameSystem.instance.changeMap(36, 5, 15, 7, 18, 0);
				}
			}
			break;
		case 17:
			// cy 3 4 cx 0 dec 2 ara 9
			if ((cy == 3 || cy == 4) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(9, 34, 4, 38, 7, 2);
			}
			// cx==7 ||cx==8) cy==25
			// dec 1 ara 18
			else if ((cx == 7 || cx == 8) && cy == 25 && dec == 1) {
				GameSystem.instance.changeMap(18, 13, 0, 16, 1, 1);
			}
			break;
		case 18:
			// cx==16||cx==17) cy==0
			// dec 0 ara 17
			if ((cx == 16 || cx == 17) && cy == 0 && dec == 0) {
				GameSystem.instance.changeMap(17, 5, 21, 8, 24, 0);
			}
			// cx==10||cx==11) cy==25
			// dec 1 ara 19
			else if ((cx == 10 || cx == 11) && cy == 25 && dec == 1) {
				// This south exit stays closed until the named NPC's flag is at least 2; until
				// then the hero is turned to dec 0 and a dialog is shown.
				if(Npc.npcEvent[Npc.getIdFromName("渔夫")]<2){
					GameSystem.hero.dec=0;
					GameSystem.instance.startDialog("还是先找个人问问路吧，要是迷路了就麻烦了！", true);
				}else{
					GameSystem.instance.changeMap(19, 12, 0, 16, 1, 1);
				}
			}
			break;
		case 19:
			// cx==15||cx==16||cx==17) cy==0
			// dec 0 ara 18
			if ((cx == 15 || cx == 16 || cx == 17) && cy == 0 && dec == 0) {
				GameSystem.instance.changeMap(18, 8, 21, 11, 24, 0);
			}
			else if (cy>12&&dec==1&&Npc.npcEvent[Npc.getIdFromName("哈比")]==0) {
				Npc.npcEvent[Npc.getIdFromName("哈比")]=1;
				GameSystem.instance.script.load("/npc/h33.scr");
			}
			else if (cx>18&&cy>22&&(dec==1||dec==3)&&Npc.npcEvent[Npc.getIdFromName("哈比")]==1) {
				Npc.npcEvent[Npc.getIdFromName("哈比")]=2;
				GameSystem.instance.startDialog("瑞克：咦？这有一个洞穴，不知道里面有什么，反正都到这了，进去看看吧。", true);
			}
			// cx 20 cy 25 dec 1
			else if (cx == 20 && cy == 25 && dec == 1) {
				GameSystem.instance.changeMap(20, 6, 0, 9, 1, 1);
			}
			break;
		case 20:
			// cx==8||cx==9||cx==10) cy==0
			// dec 0 ara 19
			if ((cx == 8 || cx == 9 || cx == 10) && cy == 0 && dec == 0) {
				GameSystem.instance.changeMap(19, 16, 21, 20, 24, 0);
			}
			// 8 22
			if (cx == 8 && cy == 22 && dec == 0) {
				GameSystem.instance.changeMap(38, 5, 16, 8, 18, 0);
			}
			// 21 cy20 21 dec 3
			else if ((cy == 20 || cy == 21) && cx == 21 && dec == 3) {
				GameSystem.instance.changeMap(21, 0, 0, 1, 4, 3);
			}
			break;
		case 21:
			// cy 3 4 5 cx 0 dec 2 ara 20
			if ((cy == 3 || cy == 4 || cy == 5) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(20, 17, 18, 20, 21, 2);
			}
			// cy 4 5 6 cx 21 dec 3 ara 22
			else if ((cy == 4 || cy == 5 || cy == 6) && cx == 21 && dec == 3) {
				GameSystem.instance.changeMap(22, 0, 1, 1, 5, 3);
			}
			// cx==2||cx==3||cx==4) cy==25
			// dec 1 ara 23
			else if ((cx == 2 || cx == 3 || cx == 4) && cy == 25 && dec == 1) {
				// The south exit opens only once EVENT is above 36. Otherwise the hero is turned
				// back to dec 0 and told to finish the current task.
				if(GameSystem.hero.heroCurrValue[Hero.EVENT]>36){
					GameSystem.instance.changeMap(23, 11, 0, 14, 1, 1);
				}else{
					GameSystem.hero.dec=0;
					GameSystem.instance.startDialog("还是先做当前任务吧！", true);
				}
			}
			break;
		case 22:
			// cy 4 5 6 cx 0 dec 2
			if ((cy == 4 || cy == 5 || cy==6) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(21, 17, 2, 20, 5, 2);
			}
			break;
		case 23:
			// cx==14||cx==15) cy==0
			// dec 0 ara 21
			if ((cx == 14 || cx == 15) && cy == 0 && dec == 0) {
				GameSystem.instance.changeMap(21, 0, 21, 3, 24, 0);
			}
			// cy==18||cy==19) cx==0
			// dec 2 ara 24
			else if ((cy == 18 || cy == 19) && cx == 0 && dec == 2) {
				// The west exit waits until the named NPC's flag reaches 2. Before that, dec is
				// set to 3, facing away from it.
				if(Npc.npcEvent[Npc.getIdFromName("猎人")]<2){
					GameSystem.hero.dec=3;
					GameSystem.instance.startDialog("前面都是雾，可能非常危险，还是问问人的好。", true);
				}else{
					GameSystem.instance.changeMap(24, 17, 0, 20, 2, 2);
				}
			}
			break;
		case 24:
			// 21 3
			if ((cy == 1 || cy == 2) && cx == 21 && dec == 3) {
				GameSystem.instance.changeMap(23, 0, 14, 1, 18, 3);
			}
			// cy==16||cy==17||cy==18)
			// cx==0 dec 2 ara 25
			else if ((cy == 16 || cy == 17 || cy == 18) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(25, 18, 0, 22, 2, 2);
			}
			break;
		case 25:
			// cx 23 cy 2 3 dec 3
			if ((cy == 2 || cy == 3) && cx == 23 && dec == 3) {
				GameSystem.instance.changeMap(24, 0, 14, 1, 17, 3);
			}
			// cx==2||cx==3||cx==4) cy==19
			// dec 1 ara 26
			else if ((cx == 2 || cx == 3 || cx == 4) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(26, 14, 0, 18, 2, 2);
			}
			break;
		case 26:
			// cx 19 cy 2 3 dec 3
			if ((cy == 2 || cy == 3) && cx == 19 && dec == 3) {
				GameSystem.instance.changeMap(25, 0, 15, 3, 18, 0);
			}
			// cx==8||cx==9||cx==10) cy==25
			// dec 1 ara 27
			if ((cx == 8 || cx == 9 || cx == 10) && cy == 25 && dec == 1) {
				GameSystem.instance.changeMap(27, 11, 0, 15, 1, 1);
			}
			break;

		case 27:
			// cx==14||cx==15||cx==16) cy==0
			// dec 0 ara 26
			if ((cx == 14 || cx == 15 || cx == 16) && cy == 0 && dec == 0) {
				GameSystem.instance.changeMap(26, 5, 21, 9, 24, 0);
			}
			// cx==14||cx==15||cx==16) cy==25
			// dec 1 ara 28
			else if ((cx == 14 || cx == 15 || cx == 16) && cy == 25 && dec == 1) {
				GameSystem.instance.changeMap(28, 11, 0, 15, 1, 1);
			}
			break;
		case 28:
			// cx==14||cx==15||cx==16) cy==0
			// dec 0 ara 27
			if ((cx == 14 || cx == 15 || cx == 16) && cy == 0 && dec == 0) {
				GameSystem.instance.changeMap(27, 11, 21, 15, 24, 0);
			}
			// cx==14||cx==15||cx==16) cy==19
			// dec 1 ara 29
			else if ((cx == 14 || cx == 15 || cx == 16) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(29, 13, 0, 16, 1, 1);
			}
			// cy9||cy10||cy11) cx==0
			// dec 2 ara 30
			else if ((cy == 9 || cy == 10 || cy == 11) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(30, 17, 1, 20, 4, 2);
			}
			break;
		case 29:
			// cx==15||cx==16||cx==17) cy==0
			// dec 0 ara 28
			if ((cx == 15 || cx == 16 || cx == 17) && cy == 0 && dec == 0) {
				GameSystem.instance.changeMap(28, 11, 15, 15, 18, 0);
			} else if (cy>5 && dec == 1&&GameSystem.hero.heroCurrValue[Hero.EVENT]==49) {
				GameSystem.instance.startDialog("瑞克：果然被破坏的很严重，但看起来不象是野兽干的，再到前面看看吧。", true);
				GameSystem.hero.heroCurrValue[Hero.EVENT]=50;
			}
			// cx 11 12 13 cy 19 dec 1 ara 31
			else if ((cx == 11 || cx == 12 || cx == 13) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(31, 9, 0, 13, 1, 1);
			}
			break;
		case 30:
			// cx 21 cy 3 4 dec 3 ara 28
			if ((cy == 3 || cy == 4) && cx == 21 && dec == 3) {
				GameSystem.instance.changeMap(28, 0, 6, 1, 10, 3);
			}
			// 19 22
			if (cx==19 && cy == 22&& dec == 0) {
				GameSystem.instance.changeMap(39, 4, 15, 7, 18, 0);
			}
			break;
		case 31:
			// cx 12 13 14 cy 0 dec 0 ara 29
			if ((cx == 12 || cx == 13 || cx == 14) && cy == 0 && dec == 0) {
				GameSystem.instance.changeMap(29, 9, 16, 12, 18, 0);
			}
			// cy 17 18 cx 0 dec 2 ara 32
			else if ((cy == 17 || cy == 18) && cx == 0 && dec == 2) {
				GameSystem.instance.changeMap(32, 17, 5, 20, 8, 2);
			}
			break;
		case 32:
			// cx 5 6 7 cy 9 dec 0 ara 33
			if ((cx == 5 || cx == 6 || cx == 7) && cy == 9 && dec == 0) {
				GameSystem.instance.changeMap(33, 6, 21, 10, 24, 0);
			}else if(cx<=10 &&cy<=12&&GameSystem.hero.heroCurrValue[Hero.EVENT]==54){
				GameSystem.hero.heroCurrValue[Hero.EVENT]=55;
				GameSystem.instance.script.load("/npc/h54.scr");
			}
			// cy 7 8 cx==21 dec 3 ara 31
			else if ((cy == 7 || cy == 8) && cx == 21 && dec == 3) {
				GameSystem.instance.changeMap(31, 0, 14, 1, 18, 3);
			}

			break;
		case 33:
			// cx 8 9 10 11 12 13(cx)==25(cy) dec 1 ara 32
			if ((cx > 7 && cx < 14) && cy == 25 && dec == 1) {
				GameSystem.instance.changeMap(32, 3, 6, 6, 10, 1);
			}
			else if(cy<10&&GameSystem.hero.heroCurrValue[Hero.EVENT]==55){
				GameSystem.hero.heroCurrValue[Hero.EVENT]=56;
				GameSystem.instance.script.load("/npc/h55.scr");
			}
			else if(cx>16&&cy<6&&GameSystem.hero.heroCurrValue[Hero.EVENT]==56){
				GameSystem.instance.startDialog("瑞克：这里有个入口，应该是通往地下室的，法西诺一定在下面。", true);
				GameSystem.hero.heroCurrValue[Hero.EVENT]=57;
			}
			// cx 19 cy 3  dec 3 ara 34
			else if(cx==19&&cy==3&&dec == 3) {
				GameSystem.instance.changeMap(34, 4, 15, 7, 18, 0);
			}
			break;
		case 34:
			// cx 6 7 8 cy 19 dec 1 ara 33
			if ((cx > 5 && cx < 9) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(33, 13, 0, 17, 3, 2);
			}else if (cy<12&&GameSystem.hero.heroCurrValue[Hero.EVENT]==57){
				GameSystem.hero.heroCurrValue[Hero.EVENT]=58;
				GameSystem.instance.script.load("/npc/h57.scr");
			}
			break;
		case 35:
			// cx 6 7 8 cy 19 dec 1 ara 9
			if ((cx == 6 || cx == 7 || cx == 8) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(9, 23, 3, 26, 7, 1);
			}
			break;
		case 36:
			// cx 6 7 8 cy 19 dec 1 ara 16
			if ((cx == 6 || cx == 7 || cx == 8) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(16, 3, 17, 6, 21, 1);
			}
			break;
		case 37:
			// cx 6 7 8 cy 19 dec 1 ara 9
			if ((cx == 6 || cx == 7 || cx == 8) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(9, 11, 19, 14, 22, 1);
			}
			break;
		case 38:
			// cx 7 8 9 cy 19 dec 1 ara 20
			if ((cx == 7 || cx == 8 || cx == 9) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(20, 5, 20, 8, 23, 1);
			}
			break;
		case 39:
			// cx 6 7 8 cy 19 dec 1 ara 30
			if ((cx == 6 || cx == 7 || cx == 8) && cy == 19 && dec == 1) {
				GameSystem.instance.changeMap(30, 16, 20, 19, 23, 1);
			}
			break;
		default:
			break;
		}
		// fightid stays -1 on maps missing from the table below, and -1 means no fight is started.
		int fightid=-1;
		int reward=0;
		if(moved){
			// On a map with no table entry the counter stays at or below 0 and is not reset, so
			// the first moved call on a listed map then starts a fight straight away.
			if(time_sub<=0){
				// A reward is drawn even when no fight follows; it is only used if startFight is
				// called.
				reward=Tool.getRandomIn(1,3);
				switch (active_map) {
				case 3:
					fightid=Tool.getRandomIn(0, 1);
					break;
				case 4:
					fightid=Tool.getRandomIn(1, 2);
					break;
				case 5:
					fightid=Tool.getRandomIn(2, 3);
					break;
				case 14:
					fightid=Tool.getRandomIn(0, 4);
					break;
				case 15:
				case 16:
				case 17:
					fightid=Tool.getRandomIn(0, 5);
					break;
				case 18:
					fightid=7;
					break;
				case 19:
					fightid=Tool.getRandomIn(8, 9);
					break;
				case 21:
					fightid=Tool.getRandomIn(0, 5);
					break;
				case 22:
					fightid=Tool.getRandomIn(11, 12);
					break;
				case 23:
					fightid=13;
					break;
				case 24:
					fightid=Tool.getRandomIn(14, 16);
					break;
				case 25:
					fightid=Tool.getRandomIn(0, 5);
					break;
				case 26:
					fightid=Tool.getRandomIn(0, 5);
					break;
				case 28:
				case 29:
					fightid=Tool.getRandomIn(17, 18);
					break;
				case 31:
					fightid=Tool.getRandomIn(18, 19);
					break;
				case 32:
				case 33:
				case 34:
					fightid=Tool.getRandomIn(19, 20);
					break;
				default:
					break;
				}
				if(fightid>-1){
					GameSystem.instance.startFight(fightid, reward);
					// Only a started fight restores the countdown.
					time_sub=3000;
				}
			}else{
				// Only moved calls reach this step, so standing still never lowers the counter.
				time_sub-=80;
			}
		}
		
	}

	/**
	 * Adds one to goodsOnBox[0], capped at 99, then uses the named NPC's npcEvent as a pickup
	 * counter. When it reaches 5 it is reset to 0 and one goodsOnBox[20] is spent, floored at 0.
	 * For example, with goodsOnBox[20] = 1 and a counter of 0, five pickups bring it to 5, reset
	 * it, and drop goodsOnBox[20] to 0, which stops further pickups in checkEvent.
	 */
	public void addItem() {
		GameSystem.hero.goodsOnBox[0]++;
		// At the cap the pickup still advances the counter and still shows the dialog, though no
		// ore is added.
		if (GameSystem.hero.goodsOnBox[0] > 99) {
			GameSystem.hero.goodsOnBox[0] = 99;
		}
		int npcid = Npc.getIdFromName("铁匠");
		// The counter only runs for an id above 0, so an id of 0 or -1 leaves both the counter and
		// goodsOnBox[20] unchanged.
		if (npcid > 0) {
			Npc.npcEvent[npcid]++;
			if (Npc.npcEvent[npcid] >= 5) {
				Npc.npcEvent[npcid] = 0;
				GameSystem.hero.goodsOnBox[20]--;
				if (GameSystem.hero.goodsOnBox[20] < 0) {
					GameSystem.hero.goodsOnBox[20] = 0;
				}
			}
		}
		// Shown after every call, whether or not the cap or the counter reset applied.
		GameSystem.instance.startDialog("获得了1铁矿石", true);
	}
	
}
