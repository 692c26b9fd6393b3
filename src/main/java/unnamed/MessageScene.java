/*
 * Shows a list of messages one at a time, fading each through a ten-step colour cycle, then closes
 * and signals the world screen. Constructing it pauses the current scene's input, and IntroScene
 * then calls reset and show before pushing it. draw advances everything one step per call. Once
 * the last message ends, draw sets frame to 30 so that drawClosing plays a tiled fade counting
 * back down.
 */
package unnamed;

import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;

// MessageScene.java - 消息场景控件，负责多页消息的动画、渐变与显示
public final class MessageScene extends Widget {

	// 淡入淡出颜色列表，用于实现渐变效果
	private int[] colorFade = {
			16777215, 13100542, 10080252, 6468084, 5414629, 5414629,
			6468084, 10080252, 13100542, 16777215
	};

	// 渐变动画当前帧
	private short frame = 0;
	// 消息文本数组
	private String[] messages = null;
	// 动画计数器
	private short tickCount = 0;
	// 动画步进值
	private short tickLimit = 5;
	// 文本框对象
	private TextPager textBox = new TextPager();
	// 当前消息索引
	private int messageIndex = 0;
	// 动画是否完成
	private boolean finished = false;
	// 当前颜色索引
	private int colorIndex = 0;

	// 构造，初始化消息场景并暂停输入
	public MessageScene(short mode) {
		Game.getInstance().currentScene.input.pause();
		scrollMax = mode;
		if (mode == 1) {
			// Mode 1 starts at frame 8, so draw first plays tiles 7 to 12 before any message
			// appears.
			frame = 8;
		} else {
			frame = 0;
		}
		tag = 701;
	}

	// 重置显示状态，初始化文本颜色
	public final void reset() {
		leftCommand = 0;
		rightCommand = 0;
		leftSoftKey = 0;
		rightSoftKey = 0;
		opaque = true;
		textBox.currentColor = colorFade[0];
	}

	// 设置要显示的消息内容和显示区域
	public final void show(String[] data, int x, int y, int w, int h) {
		messages = data;
		anchorX = 0;
		anchorY = 0;
		cellWidth = (short)w;
		cellHeight = (short)h;
		showMessage();
	}

	// 显示当前消息内容
	private void showMessage() {
		String message = messages[messageIndex];
		System.out.println(message);
		textBox.layout(message, cellWidth, -1);
		anchorY = (short)((Game.screenHeight / 2) - (textBox.bounds[3] / 2));
		textBox.setBounds(new short[] {
			anchorX, anchorY, textBox.bounds[2], textBox.bounds[3]
		});
		textBox.mode = 7002;
	}

	// 渐变动画绘制，返回动画是否结束
	public final boolean drawClosing(Painter g) {
		if (frame > 22) {
			// From 30 this draws tiles 13 down to 7 over seven calls, returning false until frame
			// reaches 23; at 22 or below it returns true at once.
			ImageDrawer.drawTiledById(g, 0, 0, Game.screenWidth, Game.screenHeight, frame - 17);
			frame--;
			if (frame <= 23) {
				return true;
			}
			return false;
		}
		return true;
	}

	// 获取控件类型（始终返回0）
	public final int getType() {
		return 0;
	}

	// 获取附加载荷（无，返回null）
	public final Object getPayload() {
		return null;
	}

	// 绘制消息动画和文本内容
	public final void draw(Painter g) {
		ImageDrawer.clipRectVisible(g, 0, 0, Game.screenWidth, Game.screenHeight);
		if (frame > 7 && frame < 14) {
			ImageDrawer.drawTiledById(g, 0, 0, Game.screenWidth, Game.screenHeight, frame - 1);
			frame++;
			if (frame > 13) {
				frame = 0;
			}
		} else if (finished) {
		} else {
			// Draw messages
			ImageDrawer.fillRectWithColor(g, 0, 0, Game.screenWidth, Game.screenHeight, 16777215);
			// A null message list ends the scene at once, without the closing signals below.
			if (messages == null) {
				finished = true;
			} else {
				// With the default tickLimit a colour step comes every 6 calls, so each message
				// lasts 60 calls.
				if (tickCount < tickLimit) {
					tickCount++;
				} else {
					tickCount = 0;
					if (colorIndex++ < colorFade.length - 1) {
						textBox.currentColor = colorFade[colorIndex];
					} else {
						colorIndex = 0;
						if (messageIndex < messages.length - 1) {
							messageIndex++;
							showMessage();
						} else {
							finished = true;
							// Sets frame to 30 so that drawClosing then runs the closing
							// transition.
							frame = (short)30;
							closing = true;
							((GameWorld)Game.getInstance().currentScene).cutscenePlaying = false;
							((GameWorld)Game.getInstance().currentScene).buttonBar.done = true;
						}
					}
				}
				if (!finished) {
					textBox.render(g);
				}
			}
		}
	}
}
