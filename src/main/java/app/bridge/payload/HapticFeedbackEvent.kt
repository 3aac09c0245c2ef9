package app.bridge.payload

/**
 * The style sets the vibration length: light 10 ms, medium 30 ms, heavy 50 ms.
 */
class HapticFeedbackEvent(val style: Style) {

    enum class Style { LIGHT, MEDIUM, HEAVY }
}
