// Stand-in for the Flutter embedding's FlutterEngine and DartExecutor: it runs no Dart, it only
// holds the messenger through which the Dart side's calls reach the channels.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

/**
 * Built without the Context the real engine requires.
 */
class FlutterEngine {
    val dartExecutor = DartExecutor()
}

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
