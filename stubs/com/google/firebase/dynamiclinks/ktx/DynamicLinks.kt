// Stand-in for the -ktx extension of firebase-dynamic-links, which no registry serves: hands on to
// FirebaseDynamicLinks.getInstance() of the real firebase-dynamic-links.
package com.google.firebase.dynamiclinks.ktx

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.ktx.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks get() = FirebaseDynamicLinks.getInstance()
