// Stand-in for Brigadier (small working replacement)'s com.mojang.brigadier.CommandDispatcher: a plain replacement written from this mod's callers.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
