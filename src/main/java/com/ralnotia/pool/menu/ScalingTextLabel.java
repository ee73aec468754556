/*
 * A NumberText that pops when its value or raw text changes. A change sets growing. Each update
 * then raises the scale by 0.1 up to a cap of 2.5, and afterwards shrinks it by 0.1 per update
 * down to a floor of 0.8. scaleY always follows scaleX, and commit is called every update.
 */
package com.ralnotia.pool.menu;

final class ScalingTextLabel extends com.ralnotia.pool.widget.NumberText {
    private TableScreen game;
    private boolean growing = false;

    ScalingTextLabel(TableScreen game, CharSequence text, com.ralnotia.pool.widget.BitmapFont font) {
        super(text, font, 3);
        this.game = game;
    }

    @Override
    public final void setValue(int value) {
        super.setValue(value);
        this.growing = true;
    }

    @Override
    public final void update(long elapsed) {
        super.update(elapsed);
        if (this.growing) {
            this.scaleX += 0.1F;
            // Reaching the 2.5 cap ends growth, so the following updates shrink the label at the
            // same rate.
            if (this.scaleX > 2.5F) {
                this.scaleX = 2.5F;
                this.growing = false;
            }
            this.scaleY = this.scaleX;
        } else {
            this.scaleX -= 0.1F;
            if (this.scaleX < 0.8F) {
                this.scaleX = 0.8F;
            }
            this.scaleY = this.scaleX;
        }
        commit();
    }

    @Override
    public final void setRawText(CharSequence text) {
        super.setRawText(text);
        this.growing = true;
    }
}
