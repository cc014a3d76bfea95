// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.ConfigCategory: a plain replacement written from this mod's callers.
package me.shedaniel.clothconfig2.api;

public class ConfigCategory {
}
