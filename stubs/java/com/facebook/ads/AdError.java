// Stand-in for the Facebook Audience Network SDK, which is not served by the registries reachable
// here: no ad ever loads. AdError only exists as a listener parameter type; none is ever created.
package com.facebook.ads;

public class AdError {
}
