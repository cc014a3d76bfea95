/*
 * Exposes a readable and writable float explosion power value.
 */
package com.eldedor.explosionoverhaul.api;

public interface IExplosionPower {
    float getPower();
    void setPower(float power);
}
