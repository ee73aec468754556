/*
 * Precomputes normalized texture coordinates for fixed-size glyph cells laid out in a single row
 * of a texture. Both constructors call layout, which stores one four-vertex coordinate buffer per
 * character, in the order of the characters string. indexOf maps a char to the index that getGlyph
 * expects. The cell size is kept so that text layout can give every glyph the same advance.
 */
package com.ralnotia.pool.widget;

import com.privalor.basket.a.Texture;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

public final class BitmapFont {

    private static ByteBuffer quadVertices = Util.toBuffer(new float[]{
            0, 0,
            0, 1,
            1, 0,
            1, 1
    });

    private Texture texture;
    private ByteBuffer[] glyphBuffers;
    private String characters;
    private float cellWidth;
    private float cellHeight;

    public BitmapFont(Texture texture, int cellWidth, int cellHeight, int numColumns, String characters) {
        // Passing the cell sizes as the steps makes the cells touch, with no gap.
        layout(texture, cellWidth, cellHeight, cellHeight, cellWidth, numColumns, characters);
    }

    public BitmapFont(Texture texture, int cellWidth, int cellHeight, int rowStep, int columnStep, int numColumns, String characters) {
        layout(texture, cellWidth, cellHeight, rowStep, columnStep, numColumns, characters);
    }

    private void layout(Texture texture, int cellWidth, int cellHeight, int rowStep, int columnStep, int numColumns, String characters) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.texture = texture;
        this.characters = characters;
        // The array holds min(numColumns, characters.length()) glyphs, because only one row is
        // laid out.
        this.glyphBuffers = new ByteBuffer[Math.min(1 * numColumns, this.characters.length())];

        // Half the difference between step and cell size centers the cell in its slot.
        float y = (rowStep - cellHeight) * 0.5f / this.texture.getPaddedHeight();
        // The outer loop runs only for i = 0, so only the first row of cells is read.
        for (int i = 0; i <= 0; ++i) {

            if (i * numColumns >= this.characters.length())
                break;

            // Dividing by the padded size turns pixel sizes into texture coordinates. A 20-pixel
            // cell in a 256-pixel padded height spans 20/256.
            float y2 = y + this.cellHeight / this.texture.getPaddedHeight();

            // For example, cellWidth 16 with columnStep 20 starts the first glyph 2 pixels into
            // its slot.
            float x = (columnStep - cellWidth) * 0.5f / this.texture.getPaddedWidth();
            for (int j = 0; j < numColumns; ++j) {

                if (i * numColumns + j >= this.characters.length())
                    break;

                float x2 = x + this.cellWidth / this.texture.getPaddedWidth();

                // The corner order is (x,y), (x,y2), (x2,y), (x2,y2), the same order as
                // quadVertices.
                this.glyphBuffers[i * numColumns + j] = Util.toBuffer(new float[] {
                    x, y,
                    x, y2,
                    x2, y,
                    x2, y2
                });

                // With cellWidth 16, columnStep 20 and padded width 256, glyphs start at 2/256, are
                // 16/256 wide, and step 20/256.
                x += (float) columnStep / this.texture.getPaddedWidth();

            }

            // This advances to the next row. It has no effect because there is only a single row.
            y += (float) rowStep / this.texture.getPaddedHeight();;
        }
    }

    /**
     * Returns -1 for a character that is not in the font, and the first position if a character
     * appears twice. TextLabel draws -1 as an empty quad.
     */
    public final int indexOf(char c) {
        return characters.indexOf(c);
    }

    public final Texture getTexture() {
        return texture;
    }

    /**
     * There is no bounds check, so the index must come from indexOf and must not be negative.
     */
    public final ByteBuffer getGlyph(int index) {
        return glyphBuffers[index];
    }

    public final float getCellWidth() {
        return cellWidth;
    }

    public final float getCellHeight() {
        return cellHeight;
    }
}
