// Stand-in for the Facebook Audience Network SDK, an ad service whose servers can't be reached
// here: no ad ever loads. Ad is the common type the listeners receive; callers only compare it.
package com.facebook.ads;

public interface Ad {
}
