// Stand-in for myTarget's SDK interface IAdLoadingError: the error handed to a listener when no ad loads.
package com.my.target.common.models;

public interface IAdLoadingError {
}
