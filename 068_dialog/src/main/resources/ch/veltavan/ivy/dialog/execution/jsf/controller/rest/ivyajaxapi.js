var ivyAjaxApi = (function() {
  var base = document.currentScript.src.replace(/ivyajaxapi\.js.*$/, "");
  var api = {};
  api.call = function(method, params) {
    return fetch(base + "method/" + method, {
      method: "POST",
      headers: { "Content-Type": "application/x-www-form-urlencoded" },
      body: encodeURIComponent(JSON.stringify(params || {}))
    })
    .then(function(response) { return response.json(); })
    .then(function(result) {
      if (result && result.ivyRedirectUrl) {
        window.location.href = result.ivyRedirectUrl;
      }
      return result;
    });
  };
${content}
  return api;
})();
