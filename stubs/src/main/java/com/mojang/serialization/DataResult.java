// Stand-in for DataFixerUpper (small working replacement)'s com.mojang.serialization.DataResult: a plain replacement written from this mod's callers.
package com.mojang.serialization;

public class DataResult<R> {
}
