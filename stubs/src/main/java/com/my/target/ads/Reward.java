// Stand-in for myTarget's SDK class Reward: the reward handed on to a rewarded ad's listener.
package com.my.target.ads;

public class Reward {
}
