package net.minecraftforge.api.distmarker;

/** Plain stand-in for Forge's Dist: the side a run is. */
public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
