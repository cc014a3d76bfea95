package com.eldedor.explosionoverhaul.client;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_243;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

/**
 * A simple tickable sound instance whose position can be updated.
 */
public class PositionalSoundInstance extends class_1101 {

    public PositionalSoundInstance(class_3414 pSound, class_3419 pSource,
                                   float pVolume, float pPitch, class_5819 pRandom,
                                   double pX, double pY, double pZ) {
        super(pSound, pSource, pRandom);
        this.field_5442 = pVolume;
        this.field_5441 = pPitch;
        this.field_5439 = pX;
        this.field_5450 = pY;
        this.field_5449 = pZ;
        this.field_5446 = false;
        this.field_5451 = 0;
        this.field_18936 = false;
        this.field_5440 = class_1113.class_1114.field_5476;
    }

    @Override
    public void method_16896() {
        // No tick logic required
    }

    public void updatePosition(class_243 newPosition) {
        this.field_5439 = newPosition.method_10216();
        this.field_5450 = newPosition.method_10214();
        this.field_5449 = newPosition.method_10215();
    }

}
