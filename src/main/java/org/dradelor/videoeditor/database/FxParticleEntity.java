package org.dradelor.videoeditor.database;

import java.util.Random;

/**
 * One particle of a theme's particle group: position (0..1 of the canvas), speed, size, colour
 * (0..1 per channel) and a factor that offsets its movement in time. The particle shader moves it
 * from these values.
 */
public class FxParticleEntity {
    private static final Random random = new Random();

    public float currentPositionX;
    public float currentPositionY;
    public float speedx;
    public float speedy;
    public float scale = 0.05f;
    public float colorr = 1.0f;
    public float colorg = 1.0f;
    public float colorb = 1.0f;
    public float moveFactor;
    /** The particle starts again once it has left the canvas. */
    public boolean loop;

    public FxParticleEntity(float posX, float posY, float speedX, float speedY, boolean loop) {
        this.currentPositionX = posX;
        this.currentPositionY = posY;
        this.speedx = speedX;
        this.speedy = speedY;
        this.loop = loop;
    }

    /** A speed drawn evenly from each range. */
    public void setRandomSpeed(float minX, float maxX, float minY, float maxY) {
        speedx = minX + random.nextFloat() * (maxX - minX);
        speedy = minY + random.nextFloat() * (maxY - minY);
    }

    public void setRandomScale(float min, float max) {
        scale = min + random.nextFloat() * (max - min);
    }

    public void setRandomColor() {
        colorr = random.nextFloat();
        colorg = random.nextFloat();
        colorb = random.nextFloat();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** An RGB triple with channels 0..255. */
    public void setColor(int[] rgb) {
        colorr = rgb[0] / 255.0f;
        colorg = rgb[1] / 255.0f;
        colorb = rgb[2] / 255.0f;
    }

    /** A colour as 0xRRGGBB. */
    public void setColor(int rgb) {
        colorr = ((rgb >> 16) & 0xff) / 255.0f;
        colorg = ((rgb >> 8) & 0xff) / 255.0f;
        colorb = (rgb & 0xff) / 255.0f;
    }
}
