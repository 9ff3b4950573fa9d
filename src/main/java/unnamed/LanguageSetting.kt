/*
 * Gives LocaleInfo a second name; both denote one type.
 */
package unnamed

typealias LanguageSetting = LocaleInfo
