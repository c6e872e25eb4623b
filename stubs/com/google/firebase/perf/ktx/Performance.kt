// Stand-in for the -ktx extension of firebase-perf, which no registry serves: hands on to
// FirebasePerformance.getInstance() of the real firebase-perf.
package com.google.firebase.perf.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance

val Firebase.performance: FirebasePerformance get() = FirebasePerformance.getInstance()
