package com.brarira.ascend.progress;

/**
 * Why a block of XP was awarded.
 */
public enum XpSource {

    /**
     * Awarded from an Ascend formula (a kill).
     */
    ASCEND,

    /**
     * Awarded as vanilla experience
     */
    VANILLA
}
