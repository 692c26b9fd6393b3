/*
 * A conversation box at the bottom of the screen. The constructor turns each talk line except the
 * last into a TextPager with an optional portrait, and the last line may queue a game event. Each
 * render call moves an opening animation forward, held in animStep: from 0 to 6 the box grows,
 * from 10 to 15 the portrait slides in, and 25 is steady. Only at 25 does advance accept input to
 * page through the text. advance returns true once every pager is used up.
 */
package unnamed;

import java.util.Vector;

public final class TalkDialog {
    /**
     * Pagers not yet finished. The head of the vector is always currentPage and is removed when it
     * is done.
     */
    private Vector pages;
    private TextPager currentPage;
    /**
     * Indexed like the talk lines. A null entry is a page without a portrait.
     */
    private ActorBase[] portraits;
    private ActorBase currentPortrait;
    public int phase;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private byte pageIndex;
    private short animStep;
    public Object tag;

    public TalkDialog(int id) {
        this.pages = null;
        this.currentPage = null;
        this.portraits = null;
        this.currentPortrait = null;
        this.boxHeight = 0;
        this.pageIndex = 0;
        this.animStep = 0;
        this.tag = null;
        this.initTalk(id);
    }
    
    private void initTalk(int id) {
        System.out.println("initTalk id = " + id);
        String[] talkTexts;
        // A null talk leaves pages null, so the dialog has nothing to show.
        if ((talkTexts = GameData.getTalk(id)) != null) {
            pages = new Vector(talkTexts.length - 1);
            portraits = new AnimSprite[talkTexts.length - 1];

            // The last entry is skipped here, because it is the event marker handled below.
            for(int pageIndex = 0; pageIndex < talkTexts.length - 1; ++pageIndex) {
                String text = talkTexts[pageIndex];
                // a leading '1' or '2' marks a page with a portrait
                if (text.charAt(0) == '1' || text.charAt(0) == '2') {
                    // A line is a flag, a two-digit portrait id, then the text. For example,
                    // "105..." loads animation 55 and sets flag byte 7 to 1, and the page text
                    // starts at index 3.
                    int portraitId = Integer.parseInt(text.substring(1, 3));
                    ActorBase portrait = new AnimSprite((LevelData) GameData.loadAnimation(portraitId + 50));
                    portrait.handleEvent(null, (short)-1);
                    if (text.charAt(0) == '2') {
                        GameUtil.setByteAt(portrait.flags, 7, (byte)0);
                    } else {
                        GameUtil.setByteAt(portrait.flags, 7, (byte)1);
                    }

                    portraits[pageIndex] = portrait;
                }

                phase = 0;
                // The box is two font lines plus 20 px tall at the bottom of the screen, so
                // fontHeight 12 gives 44 px. The text area is inset 10 px on each side.
                boxY = com.lanmera.game.Game.screenHeight - (GameUtil.fontHeight << 1) - 20;
                boxWidth = com.lanmera.game.Game.screenWidth;
                boxHeight = (GameUtil.fontHeight << 1) + 20;
                TextPager page = new TextPager();
                page.layout(text.substring(3), boxWidth - 20, boxHeight - 20);
                page.setBounds(new short[]
                        {10, (short)(boxY + 10), (short)(boxWidth - 20), (short)(boxHeight - 20)});
                page.mode = 7000;
                pages.addElement(page);
            }

            // last line "@<id>" queues an event
            String last;
            if ((last = talkTexts[talkTexts.length - 1]).startsWith("@")
                    && last.substring(1) != "") {
                try {
                    com.lanmera.game.Game.getInstance();
                    // Queues {1, 3, id, -1}. A malformed id throws, and the event is dropped
                    // without notice.
                    com.lanmera.game.GameWorld.eventQueue.addElement(new short[]{1, 3, (short)Integer.parseInt(last.substring(1)), -1});
                } catch (Exception e) {
                }
            }

            currentPage = (TextPager)pages.elementAt(0);
            // pageIndex here is the field, still 0, because the loop variable of the same name is
            // out of scope.
            currentPortrait = portraits[pageIndex];
        }

    }

    public final void render(Painter canvas) {
        ImageDrawer.clipRectVisible(canvas, 0, boxY, boxWidth, boxHeight);
        com.lanmera.game.Game.getInstance();
        if (animStep <= 6) {
            // Opening: the strip grows from the box's middle line. For example, with boxHeight 44
            // at animStep 3 it is 22 px tall and starts at boxY + 11. The corner sprites ride on
            // its top edge.
            SceneRenderer.drawLayer(canvas, 0, 0, boxY + boxHeight / 2 - boxHeight / 2 * animStep / 6, boxWidth, boxHeight * animStep / 6);
            ImageDrawer.drawSprite(canvas, 16, 0, boxY + boxHeight / 2 - boxHeight / 2 * animStep / 6 - GameData.skillTable[16][3] + 4);
            ImageDrawer.drawSprite(canvas, 17, com.lanmera.game.Game.screenWidth - GameData.skillTable[17][2], boxY + boxHeight / 2 - boxHeight / 2 * animStep / 6 - GameData.skillTable[16][3] + 4);
            ++animStep;
        } else {
        	ImageDrawer.clipRectVisible(canvas, 0, 0, com.lanmera.game.Game.screenWidth, com.lanmera.game.Game.screenHeight);
            SceneRenderer.drawLayer(canvas, 0, 0, boxY, boxWidth, boxHeight);
            if (currentPortrait == null) {
                ImageDrawer.drawSprite(canvas, 17, com.lanmera.game.Game.screenWidth - GameData.skillTable[17][2], boxY - GameData.skillTable[16][3] + 2);
                ImageDrawer.drawSprite(canvas, 16, 0, boxY - GameData.skillTable[16][3] + 2);
            } else if (currentPortrait.getDirection() == 1) {
                ImageDrawer.drawSprite(canvas, 17, com.lanmera.game.Game.screenWidth - GameData.skillTable[17][2], boxY - GameData.skillTable[16][3] + 2);
            } else {
                ImageDrawer.drawSprite(canvas, 16, 0, boxY - GameData.skillTable[16][3] + 2);
            }

            if (animStep < 10) {
                // Jumps straight from 7 to 10, so the slide phase starts on the frame after the
                // growth finishes.
                animStep = (short)(animStep + (10 - animStep));
            }

            if (animStep >= 10 && animStep < 15) {
                ++animStep;
                if (currentPortrait != null) {
                    if (currentPortrait.getDirection() == 1) {
                        // Slides 5 px per frame toward its rest position. At animStep 11 it is
                        // still 20 px short.
                        currentPortrait.drawAt(canvas, currentPortrait.getWidth() / 2 - (15 - animStep) * 5, boxY, (byte)0);
                    } else {
                        currentPortrait.drawAt(canvas, boxWidth - currentPortrait.getWidth() / 2 + (15 - animStep) * 5, boxY, (byte)1);
                    }

                    if (animStep == 15) {
                        animStep = 25;
                    }
                } else {
                    animStep = 25;
                }
            }

            if (animStep == 25) {
                if (currentPage != null) {
                    currentPage.render(canvas);
                }

                if (currentPortrait != null) {
                    if (currentPortrait.getDirection() == 1) {
                        currentPortrait.drawAt(canvas, currentPortrait.getWidth() / 2, boxY, (byte)0);
                    } else {
                        currentPortrait.drawAt(canvas, boxWidth - currentPortrait.getWidth() / 2, boxY, (byte)1);
                    }

                    currentPortrait.reset();
                }
            }

        }
    }

    public final boolean isFinished() {
        if (pages.size() == 1 && currentPage.isLastPage()) {
            return true;
        }
        return false;
    }
    
    public final boolean advance() {
        // Input is ignored until the opening animation has reached the steady state 25.
        if (animStep == 25 && currentPage != null) {
            if (currentPage.advancePage()) {
                pages.removeElementAt(0);
                ++pageIndex;
                if (pages.size() > 0) {
                    // The next page replays the opening animation from the start.
                    animStep = 0;
                    currentPage = (TextPager)pages.elementAt(0);
                    currentPortrait = portraits[pageIndex];
                } else {
                    currentPage = null;
                }

                if (currentPage == null) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }
    
}
