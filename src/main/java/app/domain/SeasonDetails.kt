package app.domain

data class SeasonDetails(
    val seasonNumber: Int,
    val name: String,
    val episodes: List<Episode>
)

data class Episode(
    val episodeNumber: Int,
    val name: String,
    val overview: String,
    val stillPath: String,
    val airDate: String
)
