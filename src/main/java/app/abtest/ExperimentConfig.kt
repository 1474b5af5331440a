package app.abtest

/**
 * The merged A/B config (layers, params, experiments, flow percents, version) that the managers and
 * processors pass around is the A/B payload's root, OPAbData.
 */
typealias ExperimentConfig = OPAbData
