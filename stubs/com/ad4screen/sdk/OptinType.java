// Stand-in for the A4S push and in-app messaging SDK: an opt-in answer.
package com.ad4screen.sdk;

public enum OptinType {
    YES
}
