/*
 * Lets code use ApiErrors as another name for ApiFactory.
 */
package app.common

typealias ApiErrors = app.api.ApiFactory
