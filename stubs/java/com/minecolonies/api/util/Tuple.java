// Stand-in for MineColonies' Tuple: a pair.
package com.minecolonies.api.util;

public record Tuple<A, B>(A getA, B getB) {
}
