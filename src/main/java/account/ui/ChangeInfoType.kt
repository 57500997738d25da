package account.ui

/**
 * The profile field a ChangeNameOrAddressRoute edits; type is the route's argument.
 */
enum class ChangeInfoType(val type: String) {
    ChangeFirstName("first_name"),
    ChangeLastName("last_name"),
    ChangeAddress("address"),
}
