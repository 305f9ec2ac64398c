/*
 * Runs the non-gameplay screens chosen by movieId: loading, win, lost, scrolling text, high score,
 * bonus tally and a closing screen. startMovie records the screen and starts a thread whose run
 * method does per-screen setup, makes the canvas current and then repaints in a loop until stop()
 * is called. For the loading screen, run hands over to loadAssets instead. paint draws according
 * to movieId and step, and keyPressed turns FIRE or key code -6 into commands on DungeonCprs. The
 * high score is kept in record store "B" as one byte of saveVersion followed by an int score.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class CartoonCanvas extends FullCanvas implements Runnable {
	/**
	 * Shared by startMovie, run, paint and keyPressed to pick the screen; values 6 to 14 have
	 * their own cases.
	 */
	public static int movieId;
	public static int mode;
	/**
	 * Points shown and then added to GameEngine.gold by drawBonus, which zeroes it after adding.
	 */
	public static int pendingScore;
	/**
	 * Bonus that drawBonus moves into GameEngine.gold 10 per frame once step passes 10.
	 */
	public static int remainingBonus;
	/**
	 * Text scrolled by the generic text screen when neither movie 9 nor 13 picks a string from
	 * Strings.texts.
	 */
	public static String text;
	/**
	 * First byte of the saved record; it stays 0 until a record is read or initRecord runs, and
	 * loadAssets sets mode to 1 while it is 0.
	 */
	public static int saveVersion;
	private Image image;
	private Image picture;
	private boolean stopped;
	private boolean visible;
	/**
	 * Counts paints; drawBonus wraps it to 0..35 to pick animation frames.
	 */
	private int tick;
	/**
	 * Start offsets of wrapped lines, plus one end entry; built on the first text paint and reused
	 * afterwards.
	 */
	private int[] lineOffsets;
	private int lineCount;
	/**
	 * Top y of the scrolling text, starting at the bottom edge of the 210-pixel text area.
	 */
	private int scrollY = 210;
	/**
	 * Per-screen counter: loading stage in loadAssets, frame count in drawBonus and
	 * drawHighScores.
	 */
	public int step;
	/**
	 * Only index 0 is read or written.
	 */
	private static int[] highScores = { 0, 0, 0, 0, 0, 0 };

	DungeonCprs game;

	public CartoonCanvas(DungeonCprs game) {
		this.game = game;
	}

	/**
	 * Every call starts a new thread running run(). Cases that leave step or mode alone keep their
	 * previous values.
	 */
	public final void startMovie(int id) {
		movieId = id;
		switch (id) {
		case 9:
			this.step = 30;
			break;
		case 10:
			loadHighScore();
			break;
		case 11:
		case 12:
			this.step = mode = 0;
			break;
		case 14:
			break;
		default:
			mode = 0;
			this.step = 40;
		}

		System.out.println("new Cartoon Start()");
		System.gc();
		(new Thread(this)).start();
		System.out.println("new Cartoon Start() OK");
	}

	/**
	 * Opens the store without creating it, so a missing store throws and leaves saveVersion and
	 * the score unchanged. getNextRecordID() - 1 is the ID of the last record added. Any exception
	 * is swallowed.
	 */
	private static final void loadHighScore() {
		try {
			RecordStore store = RecordStore.openRecordStore("B", false);
			int recordId;
			if (0 == store.getNumRecords()) {
				store.closeRecordStore();
				return;
			}

			if ((recordId = store.getNextRecordID()) > 0) {
				--recordId;
			}

			byte[] record = store.getRecord(recordId);
			store.closeRecordStore();
			ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
			DataInputStream input = new DataInputStream(byteStream);
			saveVersion = input.readByte();
			highScores[0] = input.readInt();
			System.out.println("HighScore is:" + highScores[0]);
		} catch (Exception ex) {
		}

		System.gc();
	}

	/**
	 * Sets saveVersion to 1 before saving, so the first record written starts with version 1 and
	 * later calls write nothing.
	 */
	public static final void initRecord() {
		if (saveVersion == 0) {
			saveVersion = 1;
			saveHighScore(null);
		}
	}

	/**
	 * Stores the larger of the saved score and GameEngine.gold. For example, with 500 saved, gold
	 * 700 writes 700 and gold 300 writes 500 again. Failures are swallowed.
	 */
	public static final void saveHighScore(String name) {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(byteStream);
			output.writeByte(saveVersion);
			if (highScores[0] <= GameEngine.gold) {
				highScores[0] = GameEngine.gold;
				output.writeInt(highScores[0]);
			} else {
				output.writeInt(highScores[0]);
			}

			byte[] data = byteStream.toByteArray();
			RecordStore store = RecordStore.openRecordStore("B", true);
			try {
				// An empty store gets its first record; otherwise record 1 is overwritten.
				if (0 == store.getNumRecords()) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception ex) {
		}

		System.gc();
	}

	/**
	 * Ends the loops in run and loadAssets; neither checks the flag more than once per pass.
	 */
	public final void stop() {
		this.stopped = true;
		this.visible = false;
	}

	protected final void hideNotify() {
		this.visible = false;
	}

	protected final void showNotify() {
		this.visible = true;
	}

	protected final void keyReleased(int keyCode) {
	}

	/**
	 * Keys do nothing while the canvas is hidden. Each screen reacts only to FIRE or key -6, which
	 * goes with the left-hand label drawn by paint.
	 */
	protected final void keyPressed(int keyCode) {
		System.out.println("movie is" + movieId);
		System.out.println("Key is " + keyCode);
		if (this.visible) {
			if (movieId == 9) {
				if (KEY_NUM2 != keyCode) {
					this.getKeyCode(UP);
				}
				if (KEY_NUM8 != keyCode) {
					this.getKeyCode(DOWN);
				}
			}

			if (movieId != 7) {
				if (movieId == 10) {
					// The score is saved before leaving the high-score screen.
					if (this.getGameAction(keyCode) == FIRE || -6 == keyCode) {
						saveHighScore("");
						DungeonCprs.instance
								.commandAction(DungeonCprs.cancelCommand, this);
						return;
					}
				} else if (movieId == 11) {
					if (getGameAction(keyCode) == FIRE || -6 == keyCode) {
						DungeonCprs.instance.commandAction(
								DungeonCprs.scoreCommand, this);
						return;
					}
				} else if (movieId == 6) {
					if (this.getGameAction(keyCode) == FIRE || -6 == keyCode) {
						DungeonCprs.instance.commandAction(
								DungeonCprs.startCommand, this);
						return;
					}
				} else if (movieId == 13
						&& (this.getGameAction(keyCode) == FIRE || -6 == keyCode)) {
					DungeonCprs.instance
							.commandAction(DungeonCprs.nextCommand, this);
					return;
				}
			} else if (getGameAction(keyCode) == FIRE || -6 == keyCode) {
				GameEngine.gameReady = false;
				DungeonCprs.instance.commandAction(
						DungeonCprs.clearNameCommand, this);
				System.out.println("lostOk pressed ");
				System.out.println("---------------------");
				return;
			} else if (keyCode == -7) {
				DungeonCprs.instance.commandAction(DungeonCprs.restartCommand,
						this);
				return;
			}
		}

	}

	/**
	 * Setup that must come before the canvas is shown happens first; image loading happens after
	 * setCurrent.
	 */
	public final void run() {
		System.out.println("run start,movie is: " + movieId);
		System.out.println("Const.movie_LOST is:7");
		switch (movieId) {
		case 7:
			DungeonCprs.backgroundMusic.stopPlayback();
			System.out.println("Const movieLost in swtich out");
			break;
		case 9:
		case 10:
			loadHighScore();
			break;
		case 11:
			DungeonCprs.backgroundMusic.stopPlayback();
			++GameEngine.levelIndex;
			break;
		case 13:
			GameEngine.gameReady = false;
			break;
		default:
			break;
		}

		System.out.println("SetCurrent:");
		// The canvas becomes current before images load, so screens 6 and 7 draw images[14]
		// centred until their image is ready.
		DungeonCprs.display.setCurrent(this);
		System.out.println("SetCurrent OK");
		System.gc();

		try {
			switch (movieId) {
			case 6:
				// The game world and buffers are released before the full-screen image is created.
				GameEngine.clearWorld();
				GameEngine.releaseBuffers();
				this.image = Image.createImage("/17");
				mode = 0;
				break;
			case 7:
				System.out.println("Const.MOVIE_LOST in Cartoon start:");
				GameEngine.clearWorld();
				GameEngine.releaseBuffers();
				this.image = Image.createImage("/16");
				mode = 0;
				System.out.println("Const.MOVIE_LOST in Cartoon OK");
				break;
			default:
				break;
			}
		} catch (Exception ex) {
		}

		// The loading screen runs its own staged loop and does not return to the repaint loop.
		if (movieId == 12) {
			this.loadAssets();
			return;
		}

		// Repaints only while visible and yields between passes; the loop runs until stop().
		while (!this.stopped) {
			if (this.visible) {
				System.gc();
				this.repaint();
				this.serviceRepaints();
			}

			Thread.yield();
		}

	}

	/**
	 * Stage machine on step. Step 0 loads the splash images and texts. Steps 1 to 16 only repaint,
	 * with paint showing picture. Step 17 drops picture and shows the next image for 500 ms. Step
	 * 18 builds the menus and exits. Each pass sleeps 50 ms, and step only advances while visible.
	 */
	private final void loadAssets() {
		int counter = 0;
		int retriesLeft = 3;

		while (!this.stopped) {
			try {
				if (this.visible) {
					System.gc();
					switch (this.step) {
					case 0:
						if ("zh".startsWith("zh")) {
							this.image = Image.createImage("/mb.png");
							this.picture = Image.createImage("/d2m.png");
						} else {
							this.image = Image.createImage("/98");
						}

						this.repaint();
						DungeonCprs.resources.loadTexts();
						System.out.println("First Loaded Finished. ");
						break;
					case 17:
						System.out.println("LOAD_STAGES_B");
						this.picture = null;
						loadHighScore();
						this.image = Image.createImage("/97");
						this.repaint();
						Thread.sleep(500L);
						System.out.println("New Engine Finished.");
						break;
					case 18:
						this.image = null;
						this.stopped = true;
						// mode becomes 1 when no saved record has been read.
						mode = saveVersion == 0 ? 1 : 0;
						System.gc();
						System.out.println("Load():Createhelp");
						DungeonCprs.initMenus();
						System.out.println("Load():MainMenu");
						DungeonCprs.showMainMenu();
						System.out.println("Load():MainMenu");
						return;
					default:
						break;
					}

					// Incremented after each handled stage. If an exception is thrown before this
					// line, the same stage runs again on the next pass.
					if (this.step++ <= 17) {
						this.repaint();
						this.serviceRepaints();
					}
				}

				Thread.sleep(50L);
			} catch (Exception ex) {
				// give up after three failed loading attempts
				if (--retriesLeft == 0) {
					this.stopped = true;
					DungeonCprs.showError();
				}
			}
		}

	}

	public final void paint(Graphics g) {
		if (this.visible) {
			// Screens 5 and below draw nothing here.
			if (movieId > 5) {
				String message;
				++this.tick;
				g.setFont(DungeonCprs.smallFont);
				// During loading steps 1 to 17, the picture covers every other screen drawing.
				if (this.picture != null && this.step > 0 && this.step < 18) {
					System.out.println("Draw D2mPic");
					g.setClip(0, 0, 178, 220);
					g.fillRect(0, 0, 178, 220);
					g.drawImage(this.picture, 0, 0, 20);
				} else {
					switch (movieId) {
					case 6:
						g.setFont(DungeonCprs.smallFont);
						g.setClip(0, 0, 178, 210);
						if (this.image != null) {
							g.drawImage(this.image, 0, 0, 20);
							g.setColor(16777215);
							g.drawString("确定", 2, 195, 20);
							break;
						}

						// Fallback drawn centred (anchor 3) while run is still creating the image.
						g.drawImage(DungeonCprs.images[14], 89, 105, 3);
						break;
					case 7:
						g.setFont(DungeonCprs.smallFont);
						g.setClip(0, 0, 178, 210);
						if (this.image != null) {
							g.drawImage(this.image, 0, 0, 20);
							g.setColor(16777215);
							g.drawString("确定", 2, 195, 20);
							g.drawString("重玩", 176, 195, 24);
							break;
						}

						g.drawImage(DungeonCprs.images[14], 89, 105, 3);
						break;
					case 9:
						// Falls through so the header is drawn before the scrolling text.
						this.drawHeader(g);
						// the help text is scrolled below the header
					case 8:
					default:
						message = text;
						switch (movieId) {
						case 9:
							message = Strings.texts[3];
							break;
						case 13:
							message = Strings.texts[2];
						}

						int lineEnd;
						int lineStart;
						int remaining;
						// Wraps at most 18 characters per line, breaking back at the nearest space
						// or newline, with an earlier newline cutting the line shorter. The text
						// needs a space or newline within every 19 characters, and at most 99
						// lines fit. For example, 25 characters with the only space at index 10
						// give offsets 0, 11 and 26, so the lines are 10 and 14 characters long.
						if (this.lineOffsets == null) {
							System.out.println("Cartoon Paint()line is Nulled.");
							// split the text into lines of at most 18 chars,
							// breaking at spaces or newlines
							this.lineOffsets = new int[100];
							this.lineOffsets[0] = 0;
							lineStart = 0;
							remaining = message.length();

							while (remaining > 0) {
								if (remaining > 18) {
									for (lineEnd = lineStart + 18; ' ' != message
											.charAt(lineEnd)
											&& '\n' != message.charAt(lineEnd); --lineEnd) {
										;
									}
								} else {
									lineEnd = lineStart + remaining;
								}

								for (int pos = lineStart; pos < lineEnd; ++pos) {
									if (message.charAt(pos) == '\n') {
										lineEnd = pos;
										break;
									}
								}

								// The next line starts after the break character, which drawing
								// then drops through the -1 in the length.
								this.lineOffsets[++this.lineCount] = lineEnd + 1;
								remaining -= lineEnd - lineStart + 1;
								lineStart = lineEnd + 1;
							}
						}

						g.setGrayScale(0);
						int height = DungeonCprs.smallFont.getHeight();
						g.setClip(0, 0, 178, 210);
						g.setColor(255);
						g.fillRect(0, 0, 178, 210);
						g.setColor(16777215);
						int y = this.scrollY;

						// line advances even for lines skipped above the top, so each y stays
						// paired with its line.
						for (int line = 0; y <= 210; ++line) {
							if (y >= 6 - height && line < this.lineCount) {
								int offset = this.lineOffsets[line];
								g.drawSubstring(message, offset,
										this.lineOffsets[line + 1] - offset - 1,
										89, y, 17);
							}

							y += height;
						}

						g.drawString("确定", 2, 195, 20);
						--this.scrollY;
						// Restarts from the bottom once the whole block has scrolled off. For
						// example, with 12-pixel lines and 5 lines, it restarts when scrollY drops
						// below -60.
						if (this.scrollY < -(height * this.lineCount)) {
							this.scrollY = 210;
						}
						break;
					case 10:
						System.out.println("COnst_Scores:");
						this.drawHighScores(g);
						System.out.println("COnst_Scores OK:");
						break;
					case 11:
						this.drawBackground(g);
						this.drawBonus(g);
						break;
					case 12:
						this.drawPicture(g);
						// Called on every repaint of the loading screen.
						this.game.loadSaveData();
						break;
					case 14:
						this.drawHelpScreen(g);
					}

				}
			}
		}
	}

	private final void drawBackground(Graphics g) {
		g.setClip(0, 0, 178, 211);
		g.setColor(6029348);
		g.fillRect(0, 0, 178, 211);
	}

	private final void drawBonus(Graphics g) {
		g.setFont(DungeonCprs.largeFont);
		// tick / 4 gives frames 0 to 8. The 24-pixel-wide clip shows one frame by shifting the
		// strip left by 24 pixels per frame.
		this.tick %= 36;
		g.setClip(10, 41, 24, 60);
		g.drawImage(DungeonCprs.images[13],
				10 - 24 * (this.tick / 4), 41, 20);

		g.setClip(0, 0, 178, 210);
		g.setColor(255, 255, 0);
		g.setStrokeStyle(Graphics.SOLID);
		g.drawLine(10, 101, 82, 101);
		++this.step;
		// Once step reaches 10 with no bonus left, pendingScore is added to gold a single time and
		// is 0 afterwards, while the gold total blinks.
		if (this.step >= 10 && remainingBonus == 0) {
			GameEngine.gold += pendingScore;
			pendingScore = 0;
			g.drawString(Strings.texts[6], 99, 34, 17);
			if (this.step % 2 == 0) {
				g.drawString("" + GameEngine.gold, 99, 54, 17);
			}
		} else {
			g.drawString(Strings.texts[4], 99, 8, 17);
			if (this.step % 2 == 0 || this.step > 10) {
				g.drawString("" + pendingScore, 99, 28, 17);
			}

			g.drawString(Strings.texts[5], 99, 48, 17);
			g.drawString("" + remainingBonus, 99, 68, 17);
			g.drawString(Strings.texts[6], 99, 83, 17);
			// pendingScore is counted in the shown total only from step 10.
			g.drawString("" + (GameEngine.gold + pendingScore * (this.step < 10 ? 0 : 1)), 99,
					108, 17);
			// transfer the remaining bonus to the gold in steps of 10
			if (this.step > 10) {
				if (remainingBonus > 10) {
					remainingBonus -= 10;
					GameEngine.gold += 10;
				} else {
					GameEngine.gold += remainingBonus;
					remainingBonus = 0;
				}
			}
		}

		g.setColor(255, 255, 0);
		g.setFont(DungeonCprs.smallFont);
		g.drawString("确定", 2, 195, 20);
	}

	/**
	 * Draws a title bar as tall as the medium bold font, with Strings.texts[56] centred in it. It
	 * then clips to the area below the bar and switches to the small font for the body.
	 */
	private final void drawHeader(Graphics g) {
		int height = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
		int lineY = 0;
		g.setGrayScale(255);
		g.fillRect(0, 0, 178, 210);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		g.setGrayScale(128);
		g.fillRect(0, 0, 178, height);
		g.setGrayScale(0);
		g.fillRect(0, 209, 178, 1);
		g.drawString(
				Strings.texts[56],
				(178 - g.getFont().stringWidth(
						Strings.texts[56])) / 2, 1, 20);
		g.drawLine(0, height, 178, height);
		g.setClip(0, height + 2, 178, 209 - height - 3);
		g.setFont(DungeonCprs.smallFont);
	}

	/**
	 * The closing screen draws its two labels at the left and right bottom corners.
	 */
	private final void drawHelpScreen(Graphics g) {
		g.setFont(DungeonCprs.largeFont);
		g.setColor(255);
		g.fillRect(0, 0, 178, 210);
		g.setColor(16777215);
		g.drawString("感谢使用", 60, 60, 0);
		g.drawString("示例公司产品", 40, 80, 0);
		g.drawString("更多精彩游戏", 40, 100, 0);
		g.drawString("过来看...", 60, 120, 0);
		g.setFont(DungeonCprs.smallFont);
		g.drawString("不看", 2, 195, 20);
		g.drawString("看", 176, 195, 24);
	}

	/**
	 * Rereads the store on every paint, so the screen shows the last saved value.
	 */
	private final void drawHighScores(Graphics g) {
		loadHighScore();
		++this.step;
		g.setColor(255);
		g.fillRect(0, 0, 178, 210);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE));
		g.setFont(DungeonCprs.smallFont);
		int titleHeight = g.getFont().getHeight() + 2;
		g.setColor(255, 0, 0);
		g.fillRect(0, 0, 178, titleHeight);
		g.setColor(16777215);
		g.drawString("高分榜", 89, 2, 17);
		// A score of 0 means no record, so the empty-list message is shown.
		if (highScores[0] == 0) {
			g.drawString("暂无高分记录！", 89, 50, 17);

		} else {
			g.drawString("英雄，", 89, 50, 17);
			g.drawString("您的最高分数记录是：", 89, 70, 17);
			g.drawString(String.valueOf(highScores[0]), 89, 90, 17);
			g.drawString("加油啊！超越它...", 89, 110, 17);

		}

		g.setFont(DungeonCprs.smallFont);
		g.drawString("确定", 2, 195, 20);
	}

	/**
	 * Draws nothing until the image has been loaded.
	 */
	private final void drawPicture(Graphics g) {
		if (this.image != null) {
			g.setFont(DungeonCprs.smallFont);
			g.setGrayScale(255);
			g.setClip(0, 0, 178, 220);
			g.fillRect(0, 0, 178, 220);
			g.drawImage(this.image, 0, 0, 20);
		}
	}
}
