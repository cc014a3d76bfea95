// Stand-in for Brigadier (small working replacement)'s com.mojang.brigadier.arguments.StringArgumentType: a plain replacement written from this mod's callers.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements ArgumentType<String> {
}
