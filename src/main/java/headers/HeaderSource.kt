package headers

/** Where the headers HeaderCache keeps come from. */
interface HeaderSource
