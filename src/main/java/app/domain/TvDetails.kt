package app.domain

data class TvDetails(
    val id: Int,
    val name: String,
    val overview: String,
    val posterPath: String,
    val backdropPath: String,
    val voteAverage: Double,
    val firstAirDate: String,
    val numberOfSeasons: Int,
    val numberOfEpisodes: Int,
    val genres: List<String>,
    val cast: List<CastMember>,
    val watchProviders: List<String>,
    val seasons: List<SeasonSummary>,
    val contentRating: String?,
    val logoPath: String?,
    val status: String
)

data class CastMember(
    val name: String,
    val character: String,
    val profilePath: String
)

data class SeasonSummary(
    val name: String,
    val seasonNumber: Int,
    val posterPath: String,
    val episodeCount: Int
)
