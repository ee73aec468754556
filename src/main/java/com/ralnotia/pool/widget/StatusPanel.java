package com.ralnotia.pool.widget;

import com.privalor.basket.DrawQueue;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.a.Texture;
import com.privalor.basket.a.TextureRegion;

/**
 * A stage panel: a button that has four extra sprites and two progress labels, but only when
 * built for a stage below 6.
 */
public final class StatusPanel extends Button {

    private int stage;
    private final float[] xOffsets;
    private final float[] yOffsets;

    private Sprite stageTitle;
    private Sprite stageName;
    private Sprite levelTitle;
    private Sprite star;

    private TextLabel levelLabel;
    private TextLabel starLabel;

    public StatusPanel(Texture table, TextureRegion stageTitleRegion, TextureRegion stageNameRegion, TextureRegion levelTitleRegion, TextureRegion starRegion, int stage, float[] xOffsets, float[] yOffsets, BitmapFont font) {
        super(table);

        // The field must keep matching the stage < 6 test, because render and setPosition use the
        // sub-sprites without null checks.
        this.stage = stage;
        this.xOffsets = xOffsets;
        this.yOffsets = yOffsets;

        // xOffsets and yOffsets need at least 6 entries: four for the sprites and two for the
        // labels.
        if (stage < 6) {
            stageName = new Sprite(stageNameRegion);
            stageTitle = new Sprite(stageTitleRegion);
            levelTitle = new Sprite(levelTitleRegion);
            star = new Sprite(starRegion);

            levelLabel = new TextLabel(font);
            levelLabel.setText("01/30");

            starLabel = new TextLabel(font);
            starLabel.setText("01/90");
        }
    }

    public final void setProgress(int levels, int stars) {
        if (levelLabel != null) {
            // No zero padding is added here. 7 levels show as "7/30", not "07/30".
            levelLabel.setText(levels + "/30");
            starLabel.setText(stars + "/90");
        }
    }

    @Override
    public final void render(DrawChain chain, DrawQueue queue) {
        // draw
        super.render(chain, queue);

        // stageName and the labels are queued after the other sprites.
        if (stage < 6) {
            stageTitle.commit();
            stageTitle.render(chain, queue);
            levelTitle.commit();
            levelTitle.render(chain, queue);
            star.commit();
            star.render(chain, queue);

            stageName.commit();
            stageName.render(chain, queue);
            levelLabel.commit();
            levelLabel.render(chain, queue);
            starLabel.commit();
            starLabel.render(chain, queue);
        }
    }

    @Override
    public final void setPosition(float x, float y) {
        super.setPosition(x, y);

        if (stage < 6) {
            stageTitle.setPosition(x + xOffsets[0], y + yOffsets[0]);
            stageName.setPosition(x + xOffsets[1], y + yOffsets[1]);
            levelTitle.setPosition(x + xOffsets[2], y + yOffsets[2]);
            star.setPosition(x + xOffsets[3], y + yOffsets[3]);

            levelLabel.x = x + xOffsets[4];
            levelLabel.y = y + yOffsets[4];
            starLabel.x = x + xOffsets[5];
            starLabel.y = y + yOffsets[5];
        }
    }
}
