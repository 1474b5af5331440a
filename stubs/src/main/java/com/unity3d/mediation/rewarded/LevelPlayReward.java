// Stand-in for Unity LevelPlay SDK class LevelPlayReward: the name and amount of a reward.
package com.unity3d.mediation.rewarded;

public class LevelPlayReward {
    private final String name;
    private final int amount;

    public LevelPlayReward(String name, int amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() { return name; }

    public int getAmount() { return amount; }
}
