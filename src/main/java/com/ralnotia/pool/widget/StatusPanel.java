package com.ralnotia.pool.widget;

import com.privalor.basket.DrawQueue;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.a.Texture;
import com.privalor.basket.a.TextureRegion;

/**
 * A button that has four extra sprites and two page labels, but only when built with numFrames
 * below 6.
 */
public final class StatusPanel extends Button {

    private int count;
    private final float[] xOffsets;
    private final float[] yOffsets;

    private Sprite sprite0;
    private Sprite sprite1;
    private Sprite sprite2;
    private Sprite sprite3;

    private TextLabel label30;
    private TextLabel label90;

    public StatusPanel(Texture main, TextureRegion t0, TextureRegion t1, TextureRegion t2, TextureRegion t3, int numFrames, float[] xOffsets, float[] yOffsets, BitmapFont font) {
        super(main);

        // count must keep matching the numFrames < 6 test, because render and setPosition use the
        // sub-sprites without null checks.
        this.count = numFrames;
        this.xOffsets = xOffsets;
        this.yOffsets = yOffsets;

        // xOffsets and yOffsets need at least 6 entries: four for the sprites and two for the
        // labels.
        if (numFrames < 6) {
            sprite1 = new Sprite(t1);
            sprite0 = new Sprite(t0);
            sprite2 = new Sprite(t2);
            sprite3 = new Sprite(t3);

            label30 = new TextLabel(font);
            label30.setText("01/30");

            label90 = new TextLabel(font);
            label90.setText("01/90");
        }
    }

    public final void setProgress(int page30, int page90) {
        if (label30 != null) {
            // No zero padding is added here. Page 7 shows as "7/30", not "07/30".
            label30.setText(page30 + "/30");
            label90.setText(page90 + "/90");
        }
    }

    @Override
    public final void render(DrawChain chain, DrawQueue queue) {
        // draw
        super.render(chain, queue);

        // sprite1 and the labels are queued after the other sprites.
        if (count < 6) {
            sprite0.commit();
            sprite0.render(chain, queue);
            sprite2.commit();
            sprite2.render(chain, queue);
            sprite3.commit();
            sprite3.render(chain, queue);

            sprite1.commit();
            sprite1.render(chain, queue);
            label30.commit();
            label30.render(chain, queue);
            label90.commit();
            label90.render(chain, queue);
        }
    }

    @Override
    public final void setPosition(float x, float y) {
        super.setPosition(x, y);

        if (count < 6) {
            sprite0.setPosition(x + xOffsets[0], y + yOffsets[0]);
            sprite1.setPosition(x + xOffsets[1], y + yOffsets[1]);
            sprite2.setPosition(x + xOffsets[2], y + yOffsets[2]);
            sprite3.setPosition(x + xOffsets[3], y + yOffsets[3]);

            label30.x = x + xOffsets[4];
            label30.y = y + yOffsets[4];
            label90.x = x + xOffsets[5];
            label90.y = y + yOffsets[5];
        }
    }
}
