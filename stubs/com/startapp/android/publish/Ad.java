// Stand-in for StartApp's Ad (StartApp SDK): no ad server here.
package com.startapp.android.publish;

public class Ad {
}
