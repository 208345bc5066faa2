  api["${method}"] = function(params) { return api.call("${method}", params); };
