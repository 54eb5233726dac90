// Stands in for kotlin.random.Random, the platform's default random source.
package app.strategy;

import java.util.Random;

public abstract class SuppressionStrategy extends Random {
}
