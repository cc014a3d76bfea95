// Stand-in for Brigadier (small working replacement)'s com.mojang.brigadier.context.CommandContext: a plain replacement written from this mod's callers.
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
