/*
 * Paints the start screen: the whole canvas black, then the application's name, read from the
 * localized texts, in large bold white type.
 */
package com.tallerel.ui;

import com.tallerel.data.VGLocalizationSupport;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shown for 3 s at start; it paints the name of the application.
 */
public class VGSplashScreen extends Canvas {

    public VGSplashScreen(MidletVoiceGuard aMidlet) {
    }

    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // The baseline sits at half height, so the name is drawn just above the middle.
        g.drawString(VGLocalizationSupport.getMessage("lblAppName"), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
    }
}
