// Stand-in for the Facebook Audience Network SDK, which is not served by the registries reachable
// here: no ad ever loads. Ad is the common type the listeners receive; callers only compare it.
package com.facebook.ads;

public interface Ad {
}
