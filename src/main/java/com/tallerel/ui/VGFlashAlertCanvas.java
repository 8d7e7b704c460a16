package com.tallerel.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Shown during a flash alert; it fills the screen with white.
 */
public class VGFlashAlertCanvas extends Canvas {

    public VGFlashAlertCanvas(MidletVoiceGuard aMidlet) {
    }

    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
