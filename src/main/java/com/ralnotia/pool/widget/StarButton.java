/*
 * Draws a level button: the base background first, then either the number and three stars or the
 * lock, depending on open. setPosition moves every child sprite along with the button, so the
 * offsets apply wherever it is placed. setOpen also turns touches on or off.
 */
package com.ralnotia.pool.widget;

import com.privalor.basket.DrawQueue;
import com.privalor.basket.scene.DrawChain;
import com.privalor.basket.sprite.Sprite;
import com.privalor.basket.a.TextureRegion;

/**
 * A level button: its number and 0..3 stars while open, a lock while locked. Offset 0 places the
 * number and offsets 1..3 the stars; the lock sits on the button's centre.
 */
public final class StarButton extends Button {

    /**
     * Indexed 0..3, so both offset arrays need at least four entries or setPosition fails.
     */
    private final float[] xOffsets;
    private final float[] yOffsets;

    private final Sprite lock;
    private final Sprite[] emptyStars = new Sprite[3];
    /**
     * Both star sets are positioned together, so changing the count never needs a new setPosition.
     */
    private final Sprite[] earnedStars = new Sprite[3];
    private final TextLabel number;

    private int stars = 0;
    private boolean open = true;

    public StarButton(TextureRegion background, TextureRegion emptyStar, TextureRegion earnedStar, TextureRegion lock, float[] xOffsets, float[] yOffsets, BitmapFont font) {
        super(background);
        this.xOffsets = xOffsets;
        this.yOffsets = yOffsets;
        this.lock = new Sprite(lock);
        for (int i = 0; i < 3; i++) {
            emptyStars[i] = new Sprite(emptyStar);
            earnedStars[i] = new Sprite(earnedStar);
        }
        number = new TextLabel(font);
    }

    public final void setNumber(int n) {
        number.setText(String.valueOf(n));
    }

    public final void setStars(int count) {
        // The count is not checked: 0 or less shows three empty stars and 3 or more shows three
        // earned ones. With 2, stars 0 and 1 are earned.
        stars = count;
    }

    /**
     * true opens the level; false locks it, and a locked button takes no touches.
     */
    public final void setOpen(boolean open) {
        this.open = open;
        setEnabled(open);
    }

    @Override
    public final void render(DrawChain chain, DrawQueue queue) {
        super.render(chain, queue);

        if (open) {
            // Each sprite is committed right before it is drawn, on every frame.
            number.commit();
            number.render(chain, queue);
            for (int i = 0; i < 3; i++) {
                Sprite star = i < stars ? earnedStars[i] : emptyStars[i];
                star.commit();
                star.render(chain, queue);
            }
        } else {
            lock.commit();
            lock.render(chain, queue);
        }
    }

    @Override
    public final void setPosition(float x, float y) {
        super.setPosition(x, y);

        // The lock takes the button's own position, with no offset.
        lock.setPosition(x, y);
        number.x = x + xOffsets[0];
        number.y = y + yOffsets[0];
        for (int i = 0; i < 3; i++) {
            emptyStars[i].setPosition(x + xOffsets[i + 1], y + yOffsets[i + 1]);
            earnedStars[i].setPosition(x + xOffsets[i + 1], y + yOffsets[i + 1]);
        }
    }
}
