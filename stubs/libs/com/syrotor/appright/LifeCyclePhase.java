// Stand-in for AppRight's LifeCyclePhase (app monitoring service, not rebuilt): the build's stage.
package com.syrotor.appright;

public enum LifeCyclePhase {
    RELEASE
}
