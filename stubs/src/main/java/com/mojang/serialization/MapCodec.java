// Stand-in for DataFixerUpper (small working replacement)'s com.mojang.serialization.MapCodec: a plain replacement written from this mod's callers.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
