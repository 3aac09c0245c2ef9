/*
 * Three colour strings read as given from the settings' colors object.
 */
package app.settings.model

class ColorScheme(
    val primary: String,
    val secondary: String,
    val tertiary: String
)
