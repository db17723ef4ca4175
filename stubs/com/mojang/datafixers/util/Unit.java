// Stand-in for Mojang DataFixerUpper (host code, not part of Ascend): plain working replacement.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE;
}
