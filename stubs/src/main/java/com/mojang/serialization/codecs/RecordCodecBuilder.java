// Stand-in for DataFixerUpper (small working replacement)'s com.mojang.serialization.codecs.RecordCodecBuilder: a plain replacement written from this mod's callers.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder<O, F> {
}
