package provider

// Quotes the value as an SQL string literal, doubling any single quotes inside it
class SingleQuoteFunction : (Any) -> CharSequence { override fun invoke(p1: Any): CharSequence { return "'${p1.toString().replace("'", "''")}'" } }
