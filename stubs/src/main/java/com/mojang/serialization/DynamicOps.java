// Stand-in for DataFixerUpper (small working replacement)'s com.mojang.serialization.DynamicOps: a plain replacement written from this mod's callers.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
