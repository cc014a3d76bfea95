// Stand-in for Brigadier (small working replacement)'s com.mojang.brigadier.Command: a plain replacement written from this mod's callers.
package com.mojang.brigadier;

public interface Command<S> {
}
