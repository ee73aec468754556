/*
 * Reacts only to a release. It fires when the release lands inside an open 60-by-46 box centred at
 * (159, -143). It then sets skipBreak and shows page 2 on the menu.
 */
package com.ralnotia.pool.menu;

final class MenuButtonListener implements com.privalor.basket.scene.TouchListener {
    private MainMenuScreen menu;

    MenuButtonListener(MainMenuScreen menu) {
        this.menu = menu;
    }

    @Override
    public final void cancel(int pointer) {
    }

    @Override
    public final void touchDown(int pointer, float x, float y) {
    }

    @Override
    public final boolean hitTest(float x, float y) {
        return false;
    }

    @Override
    public final void touchUp(int pointer, float x, float y) {
        if (Math.abs(x - 159.0F) >= 30.0F) return;
        // 143 + y measures the distance from y = -143. A release at y = -130 gives 13, inside the
        // 23 limit.
        if (Math.abs(143.0F + y) >= 23.0F) return;
        this.menu.skipBreak = true;
        this.menu.showPage(2);
    }

    @Override
    public final void touchMove(int pointer, float x, float y) {
    }
}
