/*
 * Receives the actionId of a Button whose press was released inside its hit box.
 */
package com.ralnotia.pool.widget;

public interface ClickListener {
    void onClick(int actionId);
}
