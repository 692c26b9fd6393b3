/*
 * Runs the opening sequence. Over a centred picture and drifting particles, it fades each text
 * page through a colour cycle. It then either plays an animation, shows a credits dialog followed
 * by a tiled fade and a MessageScene, or simply closes. All progress is driven by draw, one step
 * per call, so timing counts frames. spawnParticles must run before the first draw, since draw
 * updates every particle slot, and pages must be set before the first page ends.
 */
package unnamed;

import java.util.Vector;

import com.lanmera.game.BaseScreen;
import com.lanmera.game.Game;
import com.lanmera.game.GameWorld;

// IntroScene.java - 游戏介绍/开场动画场景控件，负责动画、文本和载入
public final class IntroScene extends Widget {

	// 内部锁
	private Vector lock = new Vector();
	// 粒子数组
	private Actor[] particles = null;
	// 需要显示的消息文本
	private String message = null;
	// 文本页面数组
	public String[] pages = null;

	// 文本框对象
	private TextPager textBox = new TextPager();

	// 帧计数器及延迟
	private int frameCounter = 0;
	/**
	 * The colour advances once every frameDelay + 1 calls, so every 6 calls with the default of 5.
	 */
	private int frameDelay = 5;

	// 颜色渐变索引
	private int colorIndex = 0;

	// 当前页索引
	private int pageIndex = 0;

	// 图片和动画精灵
	private SpriteImage image = null;
	private AnimSprite actor = null;

	// 是否播放结束
	private boolean finished = false;

	// 图片X坐标
	private int imageX = 0;

	// 场景切换/淡出动画帧计数器等
	private short fadeFrame = 8;
	/**
	 * When false, the finished state draws the animation each frame instead of taking the dialog
	 * path.
	 */
	public boolean actorVisible = true;
	// 消息对话框
	private CreditsPanel dialog = new CreditsPanel((byte) 0);

	// 淡入/淡出颜色数组
	private int[] fadeColors = {
			4304858, 6468084, 10080252, 13100542, 16777215, 16777215,
			13100542, 10080252, 6468084, 4304858
	};

	// 构造，初始化介绍场景，载入图片、动画、文本，设置状态
	public IntroScene(String message) {
		this.message = message;
		tag = 700;
		image = GameData.getImage(111);
		imageX = (Game.screenWidth / 2) - (image.getWidth() / 2);
		image.getHeight();
		rightCommand = 0;
		rightSoftKey = 0;
		leftSoftKey = 0;
		// The text column is inset 30 pixels from each side of the picture: a 200-pixel picture on
		// a 240-pixel screen gives imageX 20, anchorX 50 and cellWidth 140.
		anchorX = (short)(imageX + 30);
		cellWidth = (short)(image.getWidth() - 60);
		opaque = true;
		scrollMax = 10000;
		// 粒子初始化
		particles = new Actor[50];
		// 播放音乐
		BaseScreen.playMusic(1, true);
		actor = new AnimSprite((LevelData)GameData.loadAnimation(111));
		actor.handleEvent(Game.getInstance().currentScene, (short) 1);
		GameUtil.setShortAt(actor.values, 1, (short)111);
		// 设置文本框初始颜色
		textBox.currentColor = fadeColors[0];
		dialog.setup(message, Game.screenWidth / 2 - 100, Game.screenHeight / 3, 200, Game.screenHeight / 3);
	}

	// 生成粒子动画
	public final void spawnParticles() {
		synchronized (lock) {
			for (int i = 0; i < particles.length; i++) {
				// nextInt() can be negative, so each % 2 yields -1, 0 or 1, and the two arguments
				// fall in 2..4 and 0..2.
				particles[i] = new Actor((byte)((GameUtil.random.nextInt() % 2) + 3), (byte)((GameUtil.random.nextInt() % 2) + 1));
				// 随机粒子位置
				particles[i].randomizePosition();
			}
		}
	}

	// 显示当前页文本
	public final void showPage() {
		String text = pages[pageIndex];
		textBox.layout(text, cellWidth, -1);
		// The laid-out text is centred vertically: with a 320-pixel screen and 60-pixel text,
		// anchorY is 160 - 30 = 130.
		anchorY = (short)((Game.screenHeight / 2) - (textBox.bounds[3] / 2));
		textBox.setBounds(new short[] {
			anchorX, anchorY, textBox.bounds[2], textBox.bounds[3]
		});
		textBox.mode = 7002;
	}

	// 获取控件类型（始终返回0）
	public final int getType() {
		return 0;
	}

	// 获取附加载荷（无，返回null）
	public final Object getPayload() {
		return null;
	}

	// 绘制界面和动画，处理渐变、淡入淡出等效果
	public final void draw(Painter g) {
		// Draw background first
		ImageDrawer.clipRectVisible(g, 0, 0, Game.screenWidth, Game.screenHeight);
		ImageDrawer.drawOutlinedRect(g, 0, 0, Game.screenWidth, Game.screenHeight, 16777215);
		ImageDrawer.drawImageAt(g, image, (Game.screenWidth - image.getWidth()) / 2, (Game.screenHeight - image.getHeight()) / 2);
		for (int i = 0; i < particles.length; i++) {
			particles[i].update(g);
			// A particle that leaves through the top or left edge is placed afresh.
			if (particles[i].posX < 0 || particles[i].posY < 0) {
				particles[i].randomizePosition();
			}
		}
		ImageDrawer.clipRectVisible(g, 0, 0, Game.screenWidth, Game.screenHeight);
		if (frameCounter < frameDelay) {
			frameCounter++;
		} else {
			frameCounter = 0;
			// colorIndex is compared before it increments, so the steps set colours 1 to 9 and the
			// tenth step wraps to 0 and turns the page. A page therefore lasts 60 calls at the
			// default delay.
			if (colorIndex++ < fadeColors.length - 1) {
				textBox.currentColor = fadeColors[colorIndex];
			} else {
				colorIndex = 0;
				if (pageIndex < pages.length - 1) {
					pageIndex++;
					showPage();
				} else {
					// Once set, finished stays true, the text is no longer rendered and one of the
					// ending branches below runs.
					finished = true;
				}
			}
		}

		if (!finished) {
			textBox.render(g);
		} else if (!actorVisible) {
			actor.draw(g);
			actor.reset();
		} else if (this.message != null) {
			if (!dialog.done) {
				dialog.draw(g);
			} else if (fadeFrame > 7 && fadeFrame < 14) {
				// 绘制渐变背景
				ImageDrawer.drawTiledById(g, 0, 0, Game.screenWidth, Game.screenHeight, fadeFrame - 1);
				fadeFrame++;
				if (fadeFrame > 13) {
					fadeFrame = 0;
				}
			} else {
				// Every frame in this state builds and pushes a new MessageScene and clears image
				// 111, so it relies on closing = true taking this widget out of the draw loop.
				ImageDrawer.fillRectWithColor(g, 0, 0, Game.screenWidth, Game.screenHeight, 16777215);
				MessageScene mScene = new MessageScene((short)0);
				mScene.reset();
				mScene.show(new String[] { GameData.getText(47) }, 0, 0, Game.screenWidth, Game.screenHeight);
				this.closing = true;
				((GameWorld)Game.getInstance().currentScene).input.pushActive(mScene);
				GameData.images[111] = null;
			}
		} else {
			this.closing = true;
			((GameWorld)Game.getInstance().currentScene).cutscenePlaying = false;
		}

		ImageDrawer.clearScreen(g);
	}

	// 处理按键10，跳转到消息场景
	public final boolean handleKey(int action, int keyCode) {
		switch (action) {
		case 10:
			MessageScene mScene = new MessageScene((short)0);
			mScene.reset();
			mScene.show(new String[] { GameData.getText(47) }, 0, 0, Game.screenWidth, Game.screenHeight);
			this.closing = true;
			// Not drawn again under the opaque MessageScene, so closing alone would never remove it.
			this.owner.popActive();
			((GameWorld)Game.getInstance().currentScene).input.pushActive(mScene);
			GameData.images[111] = null;
			return true;
		default:
			return false;
		}
	}

	// 处理关闭按钮点击，触发点击事件
	public final boolean handlePress(int x, int y) {
		// Every press is consumed; only one inside the 97×44 box at the top-left corner skips
		// ahead.
		if (GameUtil.isWithinBox(x, y, 0, 0, 97, 44)) {
			handleKey(10, 0);
		}
		return true;
	}
}
