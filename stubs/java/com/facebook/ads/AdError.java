// Stand-in for the Facebook Audience Network SDK, an ad service whose servers can't be reached
// here: no ad ever loads. AdError only exists as a listener parameter type; none is ever created.
package com.facebook.ads;

public class AdError {
}
